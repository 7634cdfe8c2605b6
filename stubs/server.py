#!/usr/bin/env python3
"""Stand-in for the app's API server, which can't be had here (a small working replacement).

Listens on 127.0.0.1 as an HTTP proxy: the app keeps restpi's URLs and reaches this server through
the JVM's http.proxyHost and http.proxyPort. Usage: python3 stubs/server.py [PORT] (8089).
  andro/ambil     runs the stored procedure that the itemsp JSON names, on data.json
  andro/getfile   answers a page from pages/
  user/PostUserImage, user/PostFile  keep the multipart part hidden_data in upload/
"""
import email.parser, json, os, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, "data.json"), encoding="utf-8"))


def procedure(item):
    """Rows of the procedure that item's sp names, or None for an unknown one."""
    sp = item.get("sp")
    if sp == "[dbo].[GETVERSI]":
        return [{"AT1": DATA["versi"]}]
    if sp == "[IT].[ANDRO_READ]":
        return DATA["menus"].get(item.get("othval"), [])
    if sp == "[IT].[ANDRO_LOGIN]":
        parts = (item.get("mvitem") or "").split("\u00fe")
        user, password = (parts + ["", "", ""])[1:3]
        return [{"sid": u["sid"]} for u in DATA["users"] if u["user"] == user and u["pass"] == password]
    return None


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, text, ctype="application/json; charset=utf-8"):
        body = text.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        path = urlsplit(self.path).path
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        if path.endswith("/andro/ambil"):
            rows = procedure(json.loads(body))
            if rows is None:
                return self.answer(404, json.dumps({"meta": {"http_status": 404}, "data": {}}))
            reply = {"meta": {"http_status": 200}, "data": {"nilai": {"Table": rows}}}
            return self.answer(200, json.dumps(reply))
        if path.endswith("/andro/getfile"):
            name = os.path.basename(json.loads(body).get("namafile", ""))
            page = os.path.join(HERE, "pages", name)
            if not os.path.isfile(page):
                return self.answer(404, "not found: " + name, "text/plain; charset=utf-8")
            return self.answer(200, open(page, encoding="utf-8").read(), "text/html; charset=utf-8")
        if path.endswith("/user/PostUserImage") or path.endswith("/user/PostFile"):
            head = b"Content-Type: " + self.headers["Content-Type"].encode() + b"\r\n\r\n"
            for part in email.parser.BytesParser().parsebytes(head + body).get_payload():
                if part.get_param("name", header="content-disposition") == "hidden_data":
                    name = os.path.basename(part.get_filename() or "upload")
                    data = part.get_payload(decode=True)
                    os.makedirs(os.path.join(HERE, "upload"), exist_ok=True)
                    with open(os.path.join(HERE, "upload", name), "wb") as f:
                        f.write(data)
                    return self.answer(200, "%s diterima, %d byte" % (name, len(data)), "text/plain; charset=utf-8")
            return self.answer(400, "hidden_data tidak ada", "text/plain; charset=utf-8")
        self.answer(404, "not found: " + path, "text/plain; charset=utf-8")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
