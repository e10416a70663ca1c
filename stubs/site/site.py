#!/usr/bin/env python3
"""Stand-in of the app's web site, for development and tests only (Python 3 standard library).

    python3 stubs/site/site.py DATA_DIR [--store STORE_DIR] [--host 127.0.0.1]

Answers the routes the app calls from the records in DATA_DIR (events.json, places.json,
articles.json, galleries.json, prizegames.json, pictures/), over http on port 80 and https
on port 443 (cert.pem/key.pem beside this file). Votes, registrations and uploaded pictures
go to STORE_DIR (votes.jsonl, registrations.jsonl, uploads.jsonl, pictures/). Prints
"site stand-in ready" once both ports listen; SIGTERM stops it.
"""

import argparse
import json
import mimetypes
import os
import re
import secrets
import ssl
import tempfile
import threading
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
SHARED_GALLERY = 26
HOME = ('<!DOCTYPE html><html lang="sr"><head><meta charset="utf-8"><title>Vodič kroz grad'
        '</title></head><body><h1>Vodič kroz grad</h1><p>Zamena sajta za razvoj i testove.</p>'
        '</body></html>\n')
lock = threading.Lock()


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


def store(name, record):
    with lock, open(os.path.join(STORE, name), "a", encoding="utf-8") as f:
        f.write(json.dumps(record, ensure_ascii=False) + "\n")


def event(e):
    p = places[e["place_id"]]
    loc = e if "lat" in e else p
    return {"id": e["id"], "name": e["name"], "description": e.get("description"),
            "start": e["start"], "bestofns": "1" if e.get("bestofns") else "0",
            "type": e["type"], "place_id": p["id"], "place_name": p["name"],
            "place_street": p["street"], "place_zip": p.get("zip") or "",
            "place_city": p.get("city") or "", "location_longitude": loc.get("lng", 0.0),
            "location_latitude": loc.get("lat", 0.0),
            "location_zoom": 16 if e.get("zoom") is None else e["zoom"],
            "location_valid": "1" if "lat" in loc else "0"}


def place(p):
    town = " ".join(x for x in (p.get("zip"), p.get("city")) if x)
    out = {"id": p["id"], "name": p["name"],
           "address": ", ".join(x for x in (p["street"], town) if x)}
    for key in ("lat", "lng", "description", "image", "imgs", "phone", "email", "website",
                "working_hours"):
        if p.get(key) is not None:
            out[key] = p[key]
    return out


def article(a):
    out = {"id": a["id"], "category": a["category"],
           "category_title": article_categories[a["category"]]["title"],
           "promoted": "1" if a.get("promoted") else "0"}
    out.update((k, v) for k, v in a.items()
               if k not in ("id", "category", "promoted", "images") and v is not None)
    out["images"] = a.get("images") or []
    return out


def gallery(g, first_only=False):
    imgs = (uploaded if g["i"] == SHARED_GALLERY else []) + g.get("imgs", [])
    return {"i": g["i"], "t": g["t"], "d": g["d"], "imgs": imgs[:1] if first_only else imgs}


def game(g):
    if g is None:
        return {"status": 404}
    return {"status": 200, "game": {k: g[k] for k in ("id", "intro", "question", "image")}}


class Handler(BaseHTTPRequestHandler):

    def send(self, body, ctype="text/plain; charset=utf-8", code=200):
        body = body if isinstance(body, bytes) else body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def missing(self):
        self.send("Nije pronađeno: %s" % self.path.split("?")[0], code=404)

    def json(self, obj):
        if obj is None:
            return self.missing()
        self.send(json.dumps(obj, ensure_ascii=False), "application/json; charset=utf-8")

    def file(self, folder, name):
        path = os.path.join(folder, os.path.basename(name))
        if not os.path.isfile(path):
            return self.missing()
        with open(path, "rb") as f:
            self.send(f.read(), mimetypes.guess_type(path)[0] or "application/octet-stream")

    def route(self, routes):
        for pattern, answer in routes:
            m = re.fullmatch(pattern, self.path.split("?")[0])
            if m:
                return answer(self, *m.groups())
        self.missing()

    def do_GET(self):
        self.route(GET)

    def do_POST(self):
        self.body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        self.route(POST)

    def form(self):
        charset = re.search(r"charset=([\w-]+)", self.headers.get("Content-Type", ""))
        return dict(urllib.parse.parse_qsl(self.body.decode("latin-1"), keep_blank_values=True,
                                           encoding=charset.group(1) if charset else "utf-8"))

    def parts(self):
        """multipart/form-data -> {name: (filename, bytes)}"""
        boundary = re.search(r"boundary=(\S+)", self.headers.get("Content-Type", ""))
        out = {}
        for chunk in self.body.split(b"--" + boundary.group(1).encode())[1:-1] if boundary else []:
            head, _, data = chunk[2:-2].partition(b"\r\n\r\n")
            name = re.search(rb'name="([^"]*)"', head)
            filename = re.search(rb'filename="([^"]*)"', head)
            if name:
                out.setdefault(name.group(1).decode(),
                               (filename and filename.group(1).decode(), data))
        return out

    def vote(self):
        form = self.form()
        raw_id = form.get("id_game", "").strip()
        g = games.get(int(raw_id)) if raw_id.isdecimal() else None
        if not raw_id:
            return self.send("Nije navedena nagradna igra. Odgovor nije primljen.")
        if g is None:
            return self.send("Nagradna igra %s ne postoji. Odgovor nije primljen." % raw_id)
        record = {"time": now(), "id_game": g["id"], "answer": form.get("answer", ""),
                  "full_name": form.get("full_name", ""), "contact": form.get("contact", "")}
        store("votes.jsonl", record)
        name = record["full_name"].strip()
        self.send("%s Vaš odgovor je primljen." % ("Hvala, %s!" % name if name else "Hvala!"))

    def register(self):
        form = self.form()
        reg_id = form.get("id", "").strip()
        if not reg_id:
            return self.send("error")
        store("registrations.jsonl", {"time": now(), "id": reg_id, "v": form.get("v", "")})
        self.send("ok")

    def upload(self):
        parts = self.parts()
        if not parts.get("image", (None, b""))[1].startswith(b"\xff\xd8"):
            return self.send("Slika nije primljena: deo \"image\" mora biti JPEG.", code=400)
        text = {k: parts.get(k, (None, b""))[1].decode("utf-8", "replace").strip()
                for k in ("description", "author", "contact")}
        name = "%s-%s" % (time.strftime("%Y%m%d-%H%M%S"), secrets.token_hex(4))
        url = "%s://%s/uploads/%s.jpg" % (self.server.scheme, self.headers["Host"], name)
        item = {"g": url, "f": url, "l": url, "d": text["description"]}
        with open(os.path.join(STORE, "pictures", name + ".jpg"), "wb") as f:
            f.write(parts["image"][1])
        store("uploads.jsonl", dict(time=now(), name=name, file="pictures/%s.jpg" % name,
                                    filename=parts["image"][0], **text, item=item))
        uploaded.insert(0, item)
        author = text["author"]
        self.send("%s Vaša slika je primljena i dodata u galeriju „%s“."
                  % ("Hvala, %s!" % author if author else "Hvala!", galleries[SHARED_GALLERY]["t"]))


GET = [
    (r"/", lambda h: h.send(HOME, "text/html; charset=utf-8")),
    (r"/event/mobile/list", lambda h: h.json([event(e) for e in events])),
    (r"/place/mobile/list/(-?\d+)", lambda h, c: h.json(
        [{"id": p["id"], "name": p["name"], "street": p["street"],
          "promoted": 1 if p.get("promoted") else 0}
         for p in sorted((p for p in places.values() if int(c) in p["categories"]),
                         key=lambda p: not p.get("promoted"))])),
    (r"/place/mobile/details/(\d+)", lambda h, i: h.json(
        place(places[int(i)]) if int(i) in places else None)),
    (r"/article/mobile/list", lambda h: h.json(
        [{"id": c["id"], "title": c["title"],
          "articles": [article(a) for a in articles.values() if a["category"] == c["id"]]}
         for c in article_categories.values()])),
    (r"/article/mobile/details/(\d+)", lambda h, i: h.json(
        article(articles[int(i)]) if int(i) in articles else None)),
    (r"/gallery/mobile/list", lambda h: h.json([gallery(g, True) for g in galleries.values()])),
    (r"/gallery/mobile/details/(\d+)", lambda h, i: h.json(
        gallery(galleries[int(i)]) if int(i) in galleries else None)),
    (r"/prizegame/mobile/latest", lambda h: h.json(game(max(
        games.values(), key=lambda g: (g.get("date") or "", g["id"]), default=None)))),
    (r"/prizegame/mobile/details/(\d+)", lambda h, i: h.json(game(games.get(int(i))))),
    (r"/pictures/(.+)", lambda h, f: h.file(os.path.join(DATA, "pictures"), f)),
    (r"/uploads/(.+)", lambda h, f: h.file(os.path.join(STORE, "pictures"), f)),
]
POST = [
    (r"/prizegame/mobile/vote", Handler.vote),
    (r"/gcm/mobile/register", Handler.register),
    (r"/gallery/mobile/upload", Handler.upload),
]

if __name__ == "__main__":
    ap = argparse.ArgumentParser()
    ap.add_argument("data_dir")
    ap.add_argument("--store")
    ap.add_argument("--host", default="127.0.0.1")
    args = ap.parse_args()
    DATA, STORE = args.data_dir, args.store or tempfile.mkdtemp(prefix="site-store-")
    os.makedirs(os.path.join(STORE, "pictures"), exist_ok=True)

    places = {p["id"]: p for p in load("places.json")}
    events = load("events.json")
    raw = load("articles.json")
    article_categories = {c["id"]: c for c in raw["categories"]}
    articles = {a["id"]: a for a in raw["articles"]}
    galleries = {g["i"]: g for g in load("galleries.json")}
    games = {g["id"]: g for g in load("prizegames.json")}
    uploaded = []  # newest first
    if os.path.exists(os.path.join(STORE, "uploads.jsonl")):
        with open(os.path.join(STORE, "uploads.jsonl"), encoding="utf-8") as f:
            uploaded = [json.loads(line)["item"] for line in f][::-1]

    servers = []
    for scheme, port in (("http", 80), ("https", 443)):
        s = ThreadingHTTPServer((args.host, port), Handler)
        s.scheme = scheme
        servers.append(s)
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(os.path.join(HERE, "cert.pem"), os.path.join(HERE, "key.pem"))
    servers[1].socket = tls.wrap_socket(servers[1].socket, server_side=True)
    threading.Thread(target=servers[1].serve_forever, daemon=True).start()
    print("site stand-in ready", flush=True)
    servers[0].serve_forever()
