/*
 * Wraps blocking OkHttp calls to a remote service, and each method builds its own client for a
 * single request. getdata and getfile post JSON with 60-second read and write timeouts and a fixed
 * Basic Authorization header. uploadImage and uploadfile post a multipart form carrying one file
 * under the field hidden_data, using default client settings. Every call uses execute(), so it
 * blocks, must stay off Android's main thread, and returns the response body as text whatever the
 * HTTP status.
 */
package sydavex.safesupir.obj

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONObject

class restpi {

    fun getdata(icontent : String) : String {
        // A new client per call; only read and write timeouts are raised, and the connect timeout
        // keeps its default.
        val b = OkHttpClient.Builder()
        b.readTimeout(60000, TimeUnit.MILLISECONDS)
        b.writeTimeout(60000, TimeUnit.MILLISECONDS)
        val client = b.build();

        val mediaType = MediaType.parse("application/json")
        // icontent is sent as-is and must already be JSON text.
        val body = RequestBody.create(mediaType, icontent)
        val request = Request.Builder()
                .url("http://service.example/safeapi/andro/ambil")
                .post(body)
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>")
                .addHeader("cache-control", "no-cache")
                .addHeader("Postman-Token", "e9066ae9-7d89-49a6-b18c-91293c5ff92d")
                .build()

        val response = client.newCall(request).execute()
        // Error statuses are not checked, so an error page body comes back like a normal result;
        // network failures propagate as IOException.
        return response.body()!!.string()
    }


    fun getfile(ialamat : String, isdev : Boolean) : String {
        val b = OkHttpClient.Builder()
        b.readTimeout(60000, TimeUnit.MILLISECONDS)
        b.writeTimeout(60000, TimeUnit.MILLISECONDS)
        val client = b.build();
        // file name is quoted and escaped as a JSON string
        val adata = "{\n  \"isdev\": "+isdev+",\n  \"namafile\": "+JSONObject.quote(ialamat+".html")+" \n}"

        val mediaType = MediaType.parse("application/json")
        val body = RequestBody.create(mediaType, adata)
        val request = Request.Builder()
                .url("http://service.example/safeapi/andro/getfile")
                .post(body)
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", "Basic <FILE_AUTH_CREDENTIALS>")
                .addHeader("cache-control", "no-cache")
                .addHeader("Postman-Token", "8e06efae-6773-4eda-b4c8-cd8db53f2cad")
                .build()

        val response = client.newCall(request).execute()
        return response.body()!!.string()
    }


    fun uploadImage(ipath : String) : String {
        val client = OkHttpClient()

        val fileToUpload = File(ipath)
        val multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("hidden_data", fileToUpload.name, RequestBody.create(MediaType.parse("application/octet-stream"), fileToUpload))
                .build()
        val request = Request.Builder()
                .url("http://service.example/safeapi/user/PostUserImage")
                .post(multipartBody)
                .build()

        val response = client.newCall(request).execute()
        return response.body()!!.string()
    }


    /**
     * Same as uploadImage except for the target host and path.
     */
    fun uploadfile(ipath : String) : String {
        val client = OkHttpClient()

        val fileToUpload = File(ipath)
        val multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("hidden_data", fileToUpload.name, RequestBody.create(MediaType.parse("application/octet-stream"), fileToUpload))
                .build()
        val request = Request.Builder()
                .url("http://files.example/safeapi/user/PostFile")
                .post(multipartBody)
                .build()

        val response = client.newCall(request).execute()
        return response.body()!!.string()
    }

}
