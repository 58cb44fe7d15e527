#!/usr/bin/env python3
"""Stand-in for the app's HTTP API (no server is in the app's files and none can be had here).

Serves the data of stubs/api-data.json on 127.0.0.1 at the port given as its one argument, the
port AppSettings.getBaseUrl() names. Every API call is a POST form answered with JSON
{"data": [...]}; it must carry the secure_token_key held in the Firebase stand-in's "users" node
(stubs/resources/firebase-database.json), else it is refused with 401. View and download counts
go up as the app reports them, and reports are kept and printed. Thumbnails, wallpapers and icons
are plain PNGs it draws; a video URL names a small placeholder file it serves.

    python3 stubs/api_server.py 8383
"""
import json
import os
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'api-data.json')) as f:
    DATA = json.load(f)
with open(os.path.join(HERE, 'resources', 'firebase-database.json')) as f:
    TOKEN = json.load(f)['users']['token']
PAGE_SIZE = 12
reports = []


def png(width, height, seed):
    """A solid PNG whose colour follows seed, so neighbouring items look apart."""
    rgb = bytes(((seed * 67) % 200 + 30, (seed * 131) % 200 + 30, (seed * 29) % 200 + 30))
    raw = (b'\x00' + rgb * width) * height

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


class Handler(BaseHTTPRequestHandler):
    def base(self):
        return 'http://127.0.0.1:%d/files/' % self.server.server_port

    def send(self, status, body, kind='application/json'):
        if isinstance(body, (dict, list)):
            body = json.dumps(body).encode()
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        length = int(self.headers.get('Content-Length', 0))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode()).items()}
        if form.get('secure_token_key') != TOKEN:
            return self.send(401, {'error': 'invalid secure_token_key'})
        route = {'/api/videos': self.videos, '/api/status': self.status, '/api/report': self.report,
                 '/api/texts': self.texts, '/api/wallpapers': self.wallpapers, '/api/apps': self.apps}
        if self.path not in route:
            return self.send(404, {'error': 'no such endpoint'})
        self.send(200, {'data': route[self.path](form)})

    def videos(self, form):
        found = [v for v in DATA['videos'] if v['category'] == form.get('category_name')
                 and form.get('search_name', '').lower() in v['name'].lower()]
        key = 'downloads' if form.get('most_download') == '1' else 'date'
        found.sort(key=lambda v: v[key], reverse=True)
        if form.get('pagination') == 'yes':
            start = (int(form.get('page_no', '1')) - 1) * PAGE_SIZE
            found = found[start:start + PAGE_SIZE]
        return [{'video_id': str(v['id']), 'video_disp_name': v['name'],
                 'video_thumbnail': self.base() + 'thumb-%d.png' % v['id'],
                 'video_name': self.base() + 'video-%d.mp4' % v['id'],
                 'user_view': str(v['views']), 'user_download': str(v['downloads'])} for v in found]

    def status(self, form):
        key = {'view': 'views', 'download': 'downloads'}[form['action_status']]
        for v in DATA['videos']:
            if str(v['id']) == form['video_id']:
                v[key] += 1
                return [{'video_id': form['video_id'], key: v[key]}]
        return []

    def report(self, form):
        reports.append({k: form.get(k) for k in ('video_id', 'video_report', 'report_description', 'video_report_cat')})
        print('report:', json.dumps(reports[-1]), flush=True)
        return [reports[-1]]

    def texts(self, form):
        return [{'text_message': t} for t in DATA['texts'].get(form.get('category_name'), [])]

    def wallpapers(self, form):
        count = DATA['wallpapers'].get(form.get('category_name'), 0)
        return [{'image': self.base() + 'wallpaper-%s-%d.png' % (form['category_name'], n)} for n in range(1, count + 1)]

    def apps(self, form):
        return [dict(a, icon=self.base() + 'icon-%d.png' % n)
                for n, a in enumerate(DATA['apps'].get(form.get('application_id'), []), 1)]

    def do_GET(self):
        name = self.path.rsplit('/', 1)[-1]
        seed = sum(name.encode())
        if not self.path.startswith('/files/'):
            self.send(404, {'error': 'no such file'})
        elif name.endswith('.mp4'):
            self.send(200, b'\x00\x00\x00\x18ftypmp42' + name.encode() * 64, 'video/mp4')
        elif name.startswith('wallpaper-'):
            self.send(200, png(90, 160, seed), 'image/png')
        else:
            self.send(200, png(64, 64, seed), 'image/png')

    def log_message(self, fmt, *args):
        pass


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    print('API stand-in on http://127.0.0.1:%d/' % server.server_port, flush=True)
    server.serve_forever()
