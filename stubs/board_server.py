#!/usr/bin/env python3
"""Stand-in for the pet board's server, which can't be had here: it answers the two calls of Api.

POST /ads              an ad as JSON; stored as DIR/ads/ID.json; answers {"id": ID}
POST /ads/ID/photo     the ad's photo as JPEG bytes; stored as DIR/photos/ID.jpg
Ids grow from the highest one stored in DIR. Each request is printed.

    python3 stubs/board_server.py [--port 8080] [--dir board-data]

With --port 0 it takes a free port; the first line it prints is "listening on PORT".
"""
import argparse
import json
import re
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--dir", default="board-data")
    args = parser.parse_args()
    ads = Path(args.dir, "ads")
    photos = Path(args.dir, "photos")
    ads.mkdir(parents=True, exist_ok=True)
    photos.mkdir(parents=True, exist_ok=True)
    lock = threading.Lock()

    class Board(BaseHTTPRequestHandler):
        def do_POST(self):
            body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
            photo = re.fullmatch(r"/ads/(\d+)/photo", self.path)
            if self.path == "/ads":
                try:
                    ad = json.loads(body)
                    if not isinstance(ad, dict):
                        raise ValueError("not an object")
                except ValueError as e:
                    return self.answer(400, {"error": str(e)})
                with lock:
                    ad["id"] = max((int(p.stem) for p in ads.glob("*.json")), default=0) + 1
                    (ads / f"{ad['id']}.json").write_text(json.dumps(ad, ensure_ascii=False), "utf-8")
                self.answer(201, {"id": ad["id"]})
            elif photo and (ads / f"{photo[1]}.json").exists():
                (photos / f"{photo[1]}.jpg").write_bytes(body)
                self.answer(201, {"id": int(photo[1]), "bytes": len(body)})
            else:
                self.answer(404, {"error": "no such ad or path"})

        def answer(self, code, data):
            out = json.dumps(data).encode()
            self.send_response(code)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(out)))
            self.end_headers()
            self.wfile.write(out)

        def log_message(self, form, *values):
            print(form % values, flush=True)

    server = ThreadingHTTPServer(("localhost", args.port), Board)
    print("listening on", server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
