/*
 * Adds nothing to basepage, so it behaves exactly like basepage.
 */
package sydavex.safesupir.obj

import sydavex.safesupir.basepage

class kamera : basepage() {

}
