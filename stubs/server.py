# Stand-in for the app's content server (files.example:5000, the API the app calls) answering from stubs/data,
# and for the map tile server ({a,b,c}.tile.openstreetmap.org), a renderer, which gets only blank tiles on port 80.
import io
import json
import os
import re
import struct
import threading
import time
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
FILES = os.path.join(DATA, 'files')


def load(name):
    with open(os.path.join(DATA, name + '.json'), encoding='utf-8') as f:
        return json.load(f)


LANGS, COUNTRIES, CITIES, HIKES, POINTS = [load(n) for n in ('langs', 'countries', 'cities', 'hikes', 'points')]


def find(items, item_id):
    return next((i for i in items if i['id'] == item_id), None)


def hike_content(hike):
    """The hike's points and the names of its files (its image, its points' images and audio),
    or None when a file is missing from data/files: such a hike (Mtatsminda, whose point's files are
    not there) is listed but has no content, so its download and contentSize answer 404."""
    points = [p for p in POINTS if p['hikeId'] == hike['id']]
    paths = [hike['image']['full'], hike['image']['preview']]
    for p in points:
        for image in p.get('images', []):
            paths += [image['full'], image['preview']]
        paths += [text['audio'] for text in p['i18n'].values()]
    names = []
    for path in paths:
        name = os.path.basename(path)
        if name and name not in names:
            names.append(name)
    if not all(os.path.isfile(os.path.join(FILES, n)) for n in names):
        return None
    return points, names


def png(width, height, rgb):
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    raw = (b'\0' + bytes(rgb) * width) * height
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


TILE = png(256, 256, (242, 239, 233))


class Server(ThreadingHTTPServer):
    request_queue_size = 64  # the app fetches many pictures and tiles at once


class Handler(BaseHTTPRequestHandler):
    def log_message(self, format, *args):
        pass

    def send(self, code, body, content_type):
        self.send_response(code)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def answer(self, data):
        self.send(200, json.dumps({'error': None, 'data': data}).encode(), 'application/json; charset=utf-8')

    def not_found(self):
        self.send(404, json.dumps({'error': 'not found', 'data': None}).encode(), 'application/json; charset=utf-8')


class Content(Handler):
    def do_GET(self):
        url = urlsplit(self.path)
        query = {k: v[0].strip() for k, v in parse_qs(url.query).items()}
        path = url.path.rstrip('/')
        if path.startswith('/api/v1/'):
            path = '/api/v2/' + path[len('/api/v1/'):]
        by_id = re.fullmatch(r'/api/v2/hikes/([^/]+)/(contentSize|download)', path)
        if path == '/api/v2/langs':
            self.answer(LANGS)
        elif path == '/api/v2/countries':
            self.answer(COUNTRIES)
        elif path == '/api/v2/cities' and find(COUNTRIES, query.get('country')):
            self.answer([c for c in CITIES if c['countryId'] == query['country']])
        elif path == '/api/v2/hikes' and find(CITIES, query.get('city')):
            self.answer([h for h in HIKES if h['cityId'] == query['city']])
        elif path == '/api/v2/points' and find(HIKES, query.get('hike')):
            self.answer([p for p in POINTS if p['hikeId'] == query['hike']])
        elif by_id and find(HIKES, by_id.group(1)):
            hike = find(HIKES, by_id.group(1))
            content = hike_content(hike)
            if content is None:
                self.not_found()
            elif by_id.group(2) == 'contentSize':
                self.answer({'totalSize': sum(os.path.getsize(os.path.join(FILES, n)) for n in content[1])})
            else:
                archive = io.BytesIO()
                with zipfile.ZipFile(archive, 'w', zipfile.ZIP_DEFLATED) as z:
                    z.writestr('export.json', json.dumps(dict(hike, points=content[0])))
                    for n in content[1]:
                        z.write(os.path.join(FILES, n), n)
                self.send(200, archive.getvalue(), 'application/zip')
        elif path.startswith('/files/') and os.path.isfile(os.path.join(FILES, os.path.basename(path))):
            name = os.path.basename(path)
            with open(os.path.join(FILES, name), 'rb') as f:
                body = f.read()
            self.send(200, body, 'image/png' if name.endswith('.png') else 'audio/wav')
        else:
            self.not_found()


class Tiles(Handler):
    def do_GET(self):
        tile = re.fullmatch(r'/(\d+)/(\d+)/(\d+)\.png', urlsplit(self.path).path)
        # as a real tile server: nothing beyond zoom 19 or outside the zoom's grid
        if tile and int(tile[1]) <= 19 and max(int(tile[2]), int(tile[3])) < 2 ** int(tile[1]):
            self.send(200, TILE, 'image/png')
        else:
            self.send(404, b'', 'text/plain')


def main():
    parent = os.getppid()
    for port, handler in ((5000, Content), (80, Tiles)):
        server = Server(('127.0.0.1', port), handler)
        threading.Thread(target=server.serve_forever, daemon=True).start()
    # Ends with its parent (Maven's JVM, or the shell it was started from).
    while os.getppid() == parent:
        time.sleep(1)


if __name__ == '__main__':
    try:
        main()
    except KeyboardInterrupt:
        pass
