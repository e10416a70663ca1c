#!/usr/bin/env python3
"""Stand-in of the app's web site, for development and tests only.

It is not the real site. It answers the routes the app calls, and every answer is built
from the records in a data folder. Nothing is written into that folder: votes,
registrations and uploaded pictures go to a separate store folder.

    python3 stubs/site/site.py DATA_DIR [--store STORE_DIR] [--host 127.0.0.1]
                               [--http-port 80] [--https-port 443]

Plain http serves www.party-guide.example, https serves www.gallery-upload.example with
the self-signed cert.pem/key.pem next to this file. Both ports serve the same routes.
Once both ports listen, the line "site stand-in ready" is printed. SIGTERM or SIGINT
stops it.

Data folder: events.json, places.json, articles.json, galleries.json, prizegames.json
and pictures/. A missing file counts as no records of that kind. Store folder:
votes.jsonl, registrations.jsonl, uploads.jsonl and pictures/ (uploaded JPEGs).

Python 3 standard library only.
"""

import argparse
import html
import json
import mimetypes
import os
import re
import secrets
import signal
import ssl
import sys
import tempfile
import threading
import time
import urllib.parse
from email import message_from_bytes
from email import policy as email_policy
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
CERT_FILE = os.path.join(HERE, "cert.pem")
KEY_FILE = os.path.join(HERE, "key.pem")

READY_LINE = "site stand-in ready"
DEFAULT_HOST = {"http": "www.party-guide.example", "https": "www.gallery-upload.example"}
SHARED_GALLERY_ID = 26
MAX_BODY = 20 * 1024 * 1024
ARTICLE_OPTIONAL = ("added", "title", "intro", "content", "url", "author_text", "author_image",
                    "youtube_id", "location_latitude", "location_longitude", "location_zoom")
SAFE_NAME = re.compile(r"^[A-Za-z0-9_][A-Za-z0-9._-]*$")
HOST_HEADER = re.compile(r"^[A-Za-z0-9.-]+(:[0-9]{1,5})?$|^\[[0-9A-Fa-f:.]+\](:[0-9]{1,5})?$")


class DataError(Exception):
    """A record in the data folder is missing a key or has one of the wrong type."""


def now_text():
    return time.strftime("%Y-%m-%d %H:%M:%S")


# ---------------------------------------------------------------- records


def _load(data_dir, name, default):
    path = os.path.join(data_dir, name)
    if not os.path.exists(path):
        print("warning: %s not found, no records of that kind" % path, file=sys.stderr)
        return default
    try:
        with open(path, encoding="utf-8") as f:
            return json.load(f)
    except ValueError as e:
        raise DataError("%s: not valid JSON: %s" % (path, e))


def _need(rec, key, types, where):
    if key not in rec:
        raise DataError("%s: key %r missing" % (where, key))
    value = rec[key]
    if not isinstance(value, types) or isinstance(value, bool) and bool not in _as_tuple(types):
        raise DataError("%s: key %r has the wrong type (%r)" % (where, key, value))
    return value


def _as_tuple(types):
    return types if isinstance(types, tuple) else (types,)


def _opt(rec, key, types, where):
    if key not in rec or rec[key] is None:
        return None
    return _need(rec, key, types, where)


def _flag(rec, key, where):
    """true/false, 1/0 or "1"/"0"; missing counts as false."""
    value = rec.get(key, False)
    if value in (True, 1, "1"):
        return True
    if value in (False, 0, "0", None):
        return False
    raise DataError("%s: key %r must be true/false, 1/0 or \"1\"/\"0\", not %r" % (where, key, value))


def _items(rec, key, where):
    """A list of gallery items {g, f, l, d}, each key optional."""
    value = rec.get(key)
    if value is None:
        return None
    if not isinstance(value, list):
        raise DataError("%s: key %r must be a list" % (where, key))
    out = []
    for n, item in enumerate(value):
        if not isinstance(item, dict):
            raise DataError("%s: %s[%d] must be an object" % (where, key, n))
        for k in ("g", "f", "l", "d"):
            if k in item and not isinstance(item[k], str):
                raise DataError("%s: %s[%d].%s must be a string" % (where, key, n, k))
        out.append({k: item[k] for k in ("g", "f", "l", "d") if k in item})
    return out


def _list_of(value, name):
    if not isinstance(value, list):
        raise DataError("%s: the top level must be a JSON array" % name)
    for n, rec in enumerate(value):
        if not isinstance(rec, dict):
            raise DataError("%s: record %d is not an object" % (name, n))
    return value


def _unique(records, key, name):
    seen = {}
    for rec in records:
        if rec[key] in seen:
            raise DataError("%s: id %r used twice" % (name, rec[key]))
        seen[rec[key]] = rec
    return seen


class Records:
    """The records of one data folder, checked once on start."""

    def __init__(self, data_dir):
        self.data_dir = data_dir
        self.pictures_dir = os.path.join(data_dir, "pictures")
        self._load_places()
        self._load_events()
        self._load_articles()
        self._load_galleries()
        self._load_games()

    # places.json: [{id, name, street, zip, city, categories:[int], promoted, description?,
    #   lat?, lng?, image?, imgs?, phone?, email?, website?, working_hours?}]
    def _load_places(self):
        self.places = _list_of(_load(self.data_dir, "places.json", []), "places.json")
        for n, p in enumerate(self.places):
            where = "places.json record %d" % n
            _need(p, "id", int, where)
            where = "places.json place %d" % p["id"]
            _need(p, "name", str, where)
            _need(p, "street", str, where)
            for key in ("zip", "city", "description", "image", "phone", "email", "website"):
                _opt(p, key, str, where)
            cats = _need(p, "categories", list, where)
            if not all(isinstance(c, int) and not isinstance(c, bool) for c in cats):
                raise DataError("%s: categories must be a list of integers" % where)
            _flag(p, "promoted", where)
            if ("lat" in p) != ("lng" in p):
                raise DataError("%s: give both lat and lng or neither" % where)
            if "lat" in p:
                _need(p, "lat", (int, float), where)
                _need(p, "lng", (int, float), where)
            _items(p, "imgs", where)
            wh = _opt(p, "working_hours", list, where)
            if wh is not None and (len(wh) != 7 or not all(isinstance(x, str) for x in wh)):
                raise DataError("%s: working_hours must be 7 strings, Monday first" % where)
        self.place_by_id = _unique(self.places, "id", "places.json")

    # events.json: [{id, name, description (string or null), start, bestofns, type, place_id,
    #   zoom?, lat?, lng?}]; place name, street, zip, city and the location come from the place.
    def _load_events(self):
        self.events = _list_of(_load(self.data_dir, "events.json", []), "events.json")
        for n, e in enumerate(self.events):
            where = "events.json record %d" % n
            _need(e, "id", int, where)
            where = "events.json event %d" % e["id"]
            _need(e, "name", str, where)
            _opt(e, "description", str, where)
            _need(e, "start", str, where)
            _flag(e, "bestofns", where)
            t = _need(e, "type", int, where)
            if not 0 <= t <= 7:
                raise DataError("%s: type must be 0..7" % where)
            pid = _need(e, "place_id", int, where)
            if pid not in self.place_by_id:
                raise DataError("%s: place_id %d is not in places.json" % (where, pid))
            _opt(e, "zoom", int, where)
            if ("lat" in e) != ("lng" in e):
                raise DataError("%s: give both lat and lng or neither" % where)
            if "lat" in e:
                _need(e, "lat", (int, float), where)
                _need(e, "lng", (int, float), where)
        _unique(self.events, "id", "events.json")

    # articles.json: {categories:[{id, title}], articles:[{id, category, promoted, added, title,
    #   intro, content, url, images?}]}
    def _load_articles(self):
        raw = _load(self.data_dir, "articles.json", {"categories": [], "articles": []})
        if not isinstance(raw, dict):
            raise DataError("articles.json: the top level must be an object {categories, articles}")
        self.article_categories = _list_of(raw.get("categories", []), "articles.json categories")
        for n, c in enumerate(self.article_categories):
            where = "articles.json category %d" % n
            _need(c, "id", int, where)
            _need(c, "title", str, where)
        cat_by_id = _unique(self.article_categories, "id", "articles.json categories")
        self.articles = _list_of(raw.get("articles", []), "articles.json articles")
        for n, a in enumerate(self.articles):
            where = "articles.json article record %d" % n
            _need(a, "id", int, where)
            where = "articles.json article %d" % a["id"]
            cid = _need(a, "category", int, where)
            if cid not in cat_by_id:
                raise DataError("%s: category %d is not in the categories" % (where, cid))
            _flag(a, "promoted", where)
            added = _opt(a, "added", str, where)
            if added is not None:
                try:
                    time.strptime(added, "%Y-%m-%d %H:%M:%S")
                except ValueError:
                    raise DataError("%s: added must be yyyy-MM-dd HH:mm:ss" % where)
            for key in ("title", "intro", "content", "url", "author_text", "author_image",
                        "youtube_id"):
                _opt(a, key, str, where)
            _items(a, "images", where)
        self.article_by_id = _unique(self.articles, "id", "articles.json articles")
        self.category_by_id = cat_by_id

    # galleries.json: [{i, t, d, imgs:[{g, f, l, d}]}]
    def _load_galleries(self):
        self.galleries = _list_of(_load(self.data_dir, "galleries.json", []), "galleries.json")
        for n, g in enumerate(self.galleries):
            where = "galleries.json record %d" % n
            _need(g, "i", int, where)
            where = "galleries.json gallery %d" % g["i"]
            _need(g, "t", str, where)
            _need(g, "d", str, where)
            _items(g, "imgs", where)
        self.gallery_by_id = _unique(self.galleries, "i", "galleries.json")

    # prizegames.json: [{id, intro, question, image, date?}]
    def _load_games(self):
        self.games = _list_of(_load(self.data_dir, "prizegames.json", []), "prizegames.json")
        for n, g in enumerate(self.games):
            where = "prizegames.json record %d" % n
            _need(g, "id", int, where)
            where = "prizegames.json game %d" % g["id"]
            for key in ("intro", "question", "image"):
                _need(g, key, str, where)
            _opt(g, "date", str, where)
        self.game_by_id = _unique(self.games, "id", "prizegames.json")

    # ---- answers

    @staticmethod
    def _address(p):
        town = " ".join(x for x in (p.get("zip"), p.get("city")) if x)
        return ", ".join(x for x in (p["street"], town) if x)

    def event_list(self):
        out = []
        for e in self.events:
            p = self.place_by_id[e["place_id"]]
            if "lat" in e:
                lat, lng, valid = e["lat"], e["lng"], True
            elif "lat" in p:
                lat, lng, valid = p["lat"], p["lng"], True
            else:
                lat, lng, valid = 0.0, 0.0, False
            out.append({
                "id": e["id"],
                "name": e["name"],
                "description": e.get("description"),
                "start": e["start"],
                "bestofns": "1" if _flag(e, "bestofns", "") else "0",
                "type": e["type"],
                "place_id": p["id"],
                "place_name": p["name"],
                "place_street": p["street"],
                "place_zip": p.get("zip") or "",
                "place_city": p.get("city") or "",
                "location_longitude": lng,
                "location_latitude": lat,
                "location_zoom": 16 if e.get("zoom") is None else e["zoom"],
                "location_valid": "1" if valid else "0",
            })
        return out

    def place_list(self, category_id):
        found = [p for p in self.places if category_id in p["categories"]]
        # Promoted places first, otherwise in file order.
        found.sort(key=lambda p: not _flag(p, "promoted", ""))
        return [{"id": p["id"], "name": p["name"], "street": p["street"],
                 "promoted": 1 if _flag(p, "promoted", "") else 0} for p in found]

    def place_details(self, place_id):
        p = self.place_by_id.get(place_id)
        if p is None:
            return None
        out = {"id": p["id"], "name": p["name"], "address": self._address(p)}
        if "lat" in p:
            out["lat"] = p["lat"]
            out["lng"] = p["lng"]
        for key in ("description", "image"):
            if p.get(key) is not None:
                out[key] = p[key]
        imgs = _items(p, "imgs", "")
        if imgs is not None:
            out["imgs"] = imgs
        for key in ("phone", "email", "website", "working_hours"):
            if p.get(key) is not None:
                out[key] = p[key]
        return out

    def article(self, article_id):
        a = self.article_by_id.get(article_id)
        if a is None:
            return None
        out = {"id": a["id"], "category": a["category"],
               "category_title": self.category_by_id[a["category"]]["title"],
               "promoted": "1" if _flag(a, "promoted", "") else "0"}
        for key in ARTICLE_OPTIONAL:
            if a.get(key) is not None:
                out[key] = a[key]
        out["images"] = _items(a, "images", "") or []
        return out

    def article_list(self):
        return [{"id": c["id"], "title": c["title"],
                 "articles": [self.article(a["id"]) for a in self.articles
                              if a["category"] == c["id"]]}
                for c in self.article_categories]

    @staticmethod
    def game_answer(g):
        return {"id": g["id"], "intro": g["intro"], "question": g["question"], "image": g["image"]}

    def latest_game(self):
        if not self.games:
            return None
        return max(self.games, key=lambda g: (g.get("date") or "", g["id"]))


# ---------------------------------------------------------------- store


class Store:
    """Everything the site is sent. Appends are serialised by one lock."""

    def __init__(self, store_dir):
        self.dir = store_dir
        self.pictures_dir = os.path.join(store_dir, "pictures")
        os.makedirs(self.pictures_dir, exist_ok=True)
        self.lock = threading.Lock()

    def append(self, name, record):
        line = json.dumps(record, ensure_ascii=False) + "\n"
        with open(os.path.join(self.dir, name), "a", encoding="utf-8") as f:
            f.write(line)
            f.flush()
            os.fsync(f.fileno())

    def read(self, name):
        path = os.path.join(self.dir, name)
        out = []
        if not os.path.exists(path):
            return out
        with open(path, encoding="utf-8") as f:
            for n, line in enumerate(f, 1):
                if not line.strip():
                    continue
                try:
                    out.append(json.loads(line))
                except ValueError:
                    print("warning: %s line %d is not JSON, skipped" % (path, n), file=sys.stderr)
        return out


class Site:
    def __init__(self, records, store):
        self.records = records
        self.store = store
        # Uploaded items of the shared gallery, newest first.
        self.uploaded = []
        for rec in store.read("uploads.jsonl"):
            item = rec.get("item")
            name = rec.get("name", "")
            if not isinstance(item, dict) or not SAFE_NAME.match(name):
                continue
            if not os.path.isfile(os.path.join(store.pictures_dir, name + ".jpg")):
                print("warning: stored upload %s has no picture, skipped" % name, file=sys.stderr)
                continue
            self.uploaded.insert(0, item)

    def gallery_items(self, g):
        items = _items(g, "imgs", "") or []
        if g["i"] == SHARED_GALLERY_ID:
            with self.store.lock:
                items = list(self.uploaded) + items
        return items

    def gallery_list(self):
        out = []
        for g in self.records.galleries:
            items = self.gallery_items(g)
            out.append({"i": g["i"], "t": g["t"], "d": g["d"], "imgs": items[:1]})
        return out

    def gallery(self, gallery_id):
        g = self.records.gallery_by_id.get(gallery_id)
        if g is None:
            return None
        return {"i": g["i"], "t": g["t"], "d": g["d"], "imgs": self.gallery_items(g)}


# ---------------------------------------------------------------- forms


def content_type_params(value):
    """'multipart/form-data; boundary=x' -> ('multipart/form-data', {'boundary': 'x'})"""
    msg = message_from_bytes(b"Content-Type: " + (value or "").encode("latin-1", "replace")
                             + b"\r\n\r\n", policy=email_policy.HTTP)
    params = dict(msg["Content-Type"].params) if value else {}
    return msg.get_content_type() if value else "", params


def parse_urlencoded(body, charset):
    try:
        text = body.decode("latin-1")
        pairs = urllib.parse.parse_qsl(text, keep_blank_values=True, encoding=charset,
                                       errors="replace")
    except LookupError:
        pairs = urllib.parse.parse_qsl(body.decode("latin-1"), keep_blank_values=True,
                                       encoding="utf-8", errors="replace")
    out = {}
    for k, v in pairs:
        out.setdefault(k, v)
    return out


def parse_multipart(body, boundary):
    """Returns {name: (filename or None, content type, bytes)}; the first part of a name wins."""
    delim = b"--" + boundary.encode("latin-1")
    out = {}
    chunks = body.split(delim)
    for chunk in chunks[1:]:
        if chunk.startswith(b"--"):
            break
        if chunk.startswith(b"\r\n"):
            chunk = chunk[2:]
        elif chunk.startswith(b"\n"):
            chunk = chunk[1:]
        head, sep, data = chunk.partition(b"\r\n\r\n")
        if not sep:
            head, sep, data = chunk.partition(b"\n\n")
            if not sep:
                continue
        if data.endswith(b"\r\n"):
            data = data[:-2]
        elif data.endswith(b"\n"):
            data = data[:-1]
        part = message_from_bytes(head + b"\r\n\r\n", policy=email_policy.HTTP)
        name = part.get_param("name", header="content-disposition")
        if not name or name in out:
            continue
        out[name] = (part.get_filename(), part.get_content_type(), data,
                     part.get_content_charset() or "utf-8")
    return out


def field_text(parts, name):
    if name not in parts:
        return ""
    _filename, _ctype, data, charset = parts[name]
    try:
        return data.decode(charset, "replace").strip()
    except LookupError:
        return data.decode("utf-8", "replace").strip()


# ---------------------------------------------------------------- http


class Handler(BaseHTTPRequestHandler):
    server_version = "SiteStandIn/1"
    timeout = 30
    site = None  # set on the class before serving

    # ---- plumbing

    def setup(self):
        super().setup()
        if isinstance(self.request, ssl.SSLSocket):
            self.request.do_handshake()

    @property
    def scheme(self):
        return self.server.scheme

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s - %s\n" % (self.scheme, self.address_string(), fmt % args))

    def _send(self, code, body, ctype, head_only=False, extra=None):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in (extra or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if not head_only:
            self.wfile.write(body)

    def send_json(self, obj, head_only=False):
        self._send(200, json.dumps(obj, ensure_ascii=False), "application/json; charset=utf-8",
                   head_only)

    def send_text(self, code, text, head_only=False, extra=None):
        self._send(code, text, "text/plain; charset=utf-8", head_only, extra)

    def not_found(self, head_only=False):
        self.send_text(404, "Nije pronađeno: %s" % self.path.split("?", 1)[0], head_only)

    def request_host(self):
        host = self.headers.get("Host", "")
        if host and HOST_HEADER.match(host):
            return host
        return DEFAULT_HOST[self.scheme]

    def read_body(self):
        """The request body, or None after an error answer was sent."""
        length = self.headers.get("Content-Length")
        if length is None:
            if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
                return self._read_chunked()
            self.send_text(411, "Nedostaje Content-Length.")
            return None
        try:
            length = int(length)
        except ValueError:
            self.send_text(400, "Neispravan Content-Length.")
            return None
        if length < 0 or length > MAX_BODY:
            self.send_text(413, "Zahtev je prevelik (najviše %d MB)." % (MAX_BODY // 1048576))
            return None
        return self.rfile.read(length)

    def _read_chunked(self):
        data = b""
        while True:
            line = self.rfile.readline(100)
            try:
                size = int(line.split(b";", 1)[0].strip(), 16)
            except ValueError:
                self.send_text(400, "Neispravno chunked telo zahteva.")
                return None
            if size == 0:
                while self.rfile.readline(1000) not in (b"\r\n", b"\n", b""):
                    pass
                return data
            if len(data) + size > MAX_BODY:
                self.send_text(413, "Zahtev je prevelik (najviše %d MB)." % (MAX_BODY // 1048576))
                return None
            data += self.rfile.read(size)
            self.rfile.readline(10)

    # ---- routing

    GET_ROUTES = [
        (re.compile(r"^/$"), "home"),
        (re.compile(r"^/event/mobile/list$"), "event_list"),
        (re.compile(r"^/place/mobile/list/(-?\d+)$"), "place_list"),
        (re.compile(r"^/place/mobile/details/(\d+)$"), "place_details"),
        (re.compile(r"^/article/mobile/list$"), "article_list"),
        (re.compile(r"^/article/mobile/details/(\d+)$"), "article_details"),
        (re.compile(r"^/article/(\d+)$"), "article_page"),
        (re.compile(r"^/gallery/mobile/list$"), "gallery_list"),
        (re.compile(r"^/gallery/mobile/details/(\d+)$"), "gallery_details"),
        (re.compile(r"^/prizegame/mobile/latest$"), "game_latest"),
        (re.compile(r"^/prizegame/mobile/details/(\d+)$"), "game_details"),
        (re.compile(r"^/pictures/(.+)$"), "picture"),
        (re.compile(r"^/uploads/(.+)$"), "upload_file"),
    ]
    POST_ROUTES = [
        (re.compile(r"^/prizegame/mobile/vote$"), "vote"),
        (re.compile(r"^/gcm/mobile/register$"), "register"),
        (re.compile(r"^/gallery/mobile/upload$"), "upload"),
    ]

    def _route(self, routes):
        path = urllib.parse.unquote(self.path.split("?", 1)[0].split("#", 1)[0])
        if len(path) > 1:
            path = path.rstrip("/") or "/"
        for pattern, name in routes:
            m = pattern.match(path)
            if m:
                return name, m.groups()
        return None, None

    def _dispatch(self, head_only):
        name, args = self._route(self.GET_ROUTES)
        if name is None:
            if self._route(self.POST_ROUTES)[0]:
                self.send_text(405, "Ova adresa prima samo POST.", head_only, {"Allow": "POST"})
            else:
                self.not_found(head_only)
            return
        getattr(self, "get_" + name)(head_only, *args)

    def do_GET(self):
        self._dispatch(False)

    def do_HEAD(self):
        self._dispatch(True)

    def do_POST(self):
        name, args = self._route(self.POST_ROUTES)
        if name is None:
            if self._route(self.GET_ROUTES)[0]:
                self.send_text(405, "Ova adresa prima samo GET.", extra={"Allow": "GET, HEAD"})
            else:
                self.not_found()
            return
        getattr(self, "post_" + name)(*args)

    # ---- GET

    def get_home(self, head_only):
        r = self.site.records
        rows = [
            ("/event/mobile/list", "Događaji", len(r.events)),
            ("/article/mobile/list", "Članci", len(r.articles)),
            ("/gallery/mobile/list", "Galerije", len(r.galleries)),
            ("/prizegame/mobile/latest", "Nagradne igre", len(r.games)),
        ]
        items = "".join('<li><a href="%s">%s</a> (%d)</li>' % (u, html.escape(t), n)
                        for u, t, n in rows)
        items += "<li>Mesta: %d</li>" % len(r.places)
        page = ("<!DOCTYPE html><html lang=\"sr\"><head><meta charset=\"utf-8\">"
                "<title>Vodič kroz grad</title></head><body><h1>Vodič kroz grad</h1>"
                "<p>Zamena sajta za razvoj i testove.</p><ul>%s</ul></body></html>\n" % items)
        self._send(200, page, "text/html; charset=utf-8", head_only)

    def get_event_list(self, head_only):
        self.send_json(self.site.records.event_list(), head_only)

    def get_place_list(self, head_only, category_id):
        self.send_json(self.site.records.place_list(int(category_id)), head_only)

    def get_place_details(self, head_only, place_id):
        obj = self.site.records.place_details(int(place_id))
        if obj is None:
            return self.not_found(head_only)
        self.send_json(obj, head_only)

    def get_article_list(self, head_only):
        self.send_json(self.site.records.article_list(), head_only)

    def get_article_details(self, head_only, article_id):
        obj = self.site.records.article(int(article_id))
        if obj is None:
            return self.not_found(head_only)
        self.send_json(obj, head_only)

    def get_article_page(self, head_only, article_id):
        a = self.site.records.article(int(article_id))
        if a is None:
            return self.not_found(head_only)
        paragraphs = "".join("<p>%s</p>" % html.escape(p)
                             for p in (a.get("content") or "").split("\n") if p.strip())
        images = "".join('<img src="%s" alt="%s">' % (html.escape(i.get("f", "")),
                                                      html.escape(i.get("d", "")))
                         for i in a["images"])
        page = ("<!DOCTYPE html><html lang=\"sr\"><head><meta charset=\"utf-8\"><title>%s</title>"
                "</head><body><h1>%s</h1><p><em>%s</em></p>%s%s</body></html>\n"
                % (html.escape(a.get("title") or ""), html.escape(a.get("title") or ""),
                   html.escape(a.get("intro") or ""), images, paragraphs))
        self._send(200, page, "text/html; charset=utf-8", head_only)

    def get_gallery_list(self, head_only):
        self.send_json(self.site.gallery_list(), head_only)

    def get_gallery_details(self, head_only, gallery_id):
        obj = self.site.gallery(int(gallery_id))
        if obj is None:
            return self.not_found(head_only)
        self.send_json(obj, head_only)

    def get_game_latest(self, head_only):
        g = self.site.records.latest_game()
        if g is None:
            return self.send_json({"status": 404}, head_only)
        self.send_json({"status": 200, "game": Records.game_answer(g)}, head_only)

    def get_game_details(self, head_only, game_id):
        g = self.site.records.game_by_id.get(int(game_id))
        if g is None:
            return self.send_json({"status": 404}, head_only)
        self.send_json({"status": 200, "game": Records.game_answer(g)}, head_only)

    def _send_file(self, base, rel, head_only):
        parts = rel.split("/")
        if not all(SAFE_NAME.match(p) for p in parts):
            return self.not_found(head_only)
        path = os.path.join(base, *parts)
        real_base = os.path.realpath(base)
        if not os.path.realpath(path).startswith(real_base + os.sep) or not os.path.isfile(path):
            return self.not_found(head_only)
        with open(path, "rb") as f:
            data = f.read()
        ctype = mimetypes.guess_type(path)[0] or "application/octet-stream"
        self._send(200, data, ctype, head_only)

    def get_picture(self, head_only, rel):
        self._send_file(self.site.records.pictures_dir, rel, head_only)

    def get_upload_file(self, head_only, rel):
        self._send_file(self.site.store.pictures_dir, rel, head_only)

    # ---- POST

    def _form(self):
        body = self.read_body()
        if body is None:
            return None
        ctype, params = content_type_params(self.headers.get("Content-Type"))
        if ctype == "multipart/form-data" and params.get("boundary"):
            parts = parse_multipart(body, params["boundary"])
            return {k: field_text(parts, k) for k in parts}
        return parse_urlencoded(body, params.get("charset") or "utf-8")

    def post_vote(self):
        form = self._form()
        if form is None:
            return
        raw_id = form.get("id_game", "").strip()
        game = self.site.records.game_by_id.get(int(raw_id)) if re.match(r"^\d+$", raw_id) else None
        if game is None and not raw_id:
            return self.send_text(200, "Nije navedena nagradna igra. Odgovor nije primljen.")
        if game is None:
            return self.send_text(200, "Nagradna igra %s ne postoji. Odgovor nije primljen."
                                  % raw_id)
        record = {"time": now_text(), "id_game": game["id"], "answer": form.get("answer", ""),
                  "full_name": form.get("full_name", ""), "contact": form.get("contact", "")}
        with self.site.store.lock:
            self.site.store.append("votes.jsonl", record)
        name = record["full_name"].strip()
        greeting = "Hvala, %s!" % name if name else "Hvala!"
        self.send_text(200, "%s Vaš odgovor je primljen." % greeting)

    def post_register(self):
        form = self._form()
        if form is None:
            return
        reg_id = form.get("id", "").strip()
        if not reg_id:
            return self._send(200, "error", "text/plain; charset=utf-8")
        record = {"time": now_text(), "id": reg_id, "v": form.get("v", "")}
        with self.site.store.lock:
            self.site.store.append("registrations.jsonl", record)
        self._send(200, "ok", "text/plain; charset=utf-8")

    def post_upload(self):
        body = self.read_body()
        if body is None:
            return
        ctype, params = content_type_params(self.headers.get("Content-Type"))
        if ctype != "multipart/form-data" or not params.get("boundary"):
            return self.send_text(400, "Slika se šalje kao multipart/form-data.")
        parts = parse_multipart(body, params["boundary"])
        image = parts.get("image")
        if image is None or not image[2].startswith(b"\xff\xd8"):
            return self.send_text(400, "Slika nije primljena: deo \"image\" mora biti JPEG.")
        gallery = self.site.records.gallery_by_id.get(SHARED_GALLERY_ID)
        if gallery is None:
            return self.send_text(404, "Galerija %d ne postoji, slika nije primljena."
                                  % SHARED_GALLERY_ID)
        description = field_text(parts, "description")
        author = field_text(parts, "author")
        contact = field_text(parts, "contact")
        name = "%s-%s" % (time.strftime("%Y%m%d-%H%M%S"), secrets.token_hex(4))
        url = "%s://%s/uploads/%s.jpg" % (self.scheme, self.request_host(), name)
        item = {"g": url, "f": url, "l": url, "d": description}
        record = {"time": now_text(), "name": name, "file": "pictures/%s.jpg" % name,
                  "filename": image[0], "description": description, "author": author,
                  "contact": contact, "item": item}
        store = self.site.store
        with store.lock:
            with open(os.path.join(store.pictures_dir, name + ".jpg"), "wb") as f:
                f.write(image[2])
            store.append("uploads.jsonl", record)
            self.site.uploaded.insert(0, item)
        greeting = "Hvala, %s!" % author if author else "Hvala!"
        self.send_text(200, "%s Vaša slika je primljena i dodata u galeriju „%s“."
                       % (greeting, gallery["t"]))


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def __init__(self, addr, scheme, tls=None):
        self.scheme = scheme
        self.tls = tls
        super().__init__(addr, Handler)

    def get_request(self):
        sock, addr = self.socket.accept()
        if self.tls is not None:
            # The handshake runs in the request's own thread (Handler.setup), so a slow or
            # failing client cannot hold up the accept loop.
            sock = self.tls.wrap_socket(sock, server_side=True, do_handshake_on_connect=False)
        return sock, addr

    def handle_error(self, request, client_address):
        exc = sys.exc_info()[1]
        sys.stderr.write("%s %s - connection error: %s: %s\n"
                         % (self.scheme, client_address[0], type(exc).__name__, exc))


# ---------------------------------------------------------------- main


def main(argv=None):
    ap = argparse.ArgumentParser(
        description="Stand-in of the app's web site, for development and tests.")
    ap.add_argument("data_dir", metavar="DATA_DIR", help="folder with the records (read only)")
    ap.add_argument("--store", metavar="STORE_DIR",
                    help="folder for votes, registrations and uploads (default: a new temp dir)")
    ap.add_argument("--host", default="127.0.0.1", help="address to listen on (127.0.0.1)")
    ap.add_argument("--http-port", type=int, default=80, help="http port (80)")
    ap.add_argument("--https-port", type=int, default=443, help="https port (443)")
    args = ap.parse_args(argv)

    data_dir = os.path.abspath(args.data_dir)
    if not os.path.isdir(data_dir):
        print("error: %s is not a folder" % data_dir, file=sys.stderr)
        return 2
    store_dir = os.path.abspath(args.store) if args.store else tempfile.mkdtemp(prefix="site-store-")
    real_data, real_store = os.path.realpath(data_dir), os.path.realpath(store_dir)
    if real_store == real_data or real_store.startswith(real_data + os.sep):
        print("error: the store must not be inside the data folder", file=sys.stderr)
        return 2

    try:
        records = Records(data_dir)
    except DataError as e:
        print("error: %s" % e, file=sys.stderr)
        return 2
    try:
        store = Store(store_dir)
    except OSError as e:
        print("error: cannot use store %s: %s" % (store_dir, e), file=sys.stderr)
        return 2
    Handler.site = Site(records, store)

    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(CERT_FILE, KEY_FILE)

    servers = []
    for scheme, port, ctx in (("http", args.http_port, None), ("https", args.https_port, tls)):
        try:
            servers.append(Server((args.host, port), scheme, ctx))
        except OSError as e:
            print("error: cannot listen on %s:%d (%s): %s" % (args.host, port, scheme, e),
                  file=sys.stderr)
            for s in servers:
                s.server_close()
            return 3

    stop = threading.Event()
    signal.signal(signal.SIGTERM, lambda *_: stop.set())
    signal.signal(signal.SIGINT, lambda *_: stop.set())

    threads = [threading.Thread(target=s.serve_forever, name=s.scheme, daemon=True)
               for s in servers]
    for t in threads:
        t.start()
    print("data: %s" % data_dir)
    print("store: %s" % store_dir)
    print("http://%s:%d and https://%s:%d"
          % (args.host, servers[0].server_address[1], args.host, servers[1].server_address[1]))
    print(READY_LINE, flush=True)

    while not stop.wait(0.5):
        pass
    for s in servers:
        s.shutdown()
        s.server_close()
    print("site stand-in stopped", flush=True)
    return 0


if __name__ == "__main__":
    sys.exit(main())
