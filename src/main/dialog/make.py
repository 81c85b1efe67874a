#!/usr/bin/env python3
"""Makes dialog.dat and dialog1.dat (the layout GameCanvas.loadDialog reads) from dialog.txt and
dialog1.txt: one entry a line, "group code text". Run: python3 src/main/dialog/make.py"""
import os, struct

here = os.path.dirname(os.path.abspath(__file__))
for name in ('dialog', 'dialog1'):
    groups = {}
    for line in open(os.path.join(here, name + '.txt'), encoding='utf-8'):
        if line.strip() and not line.startswith('#'):
            group, code, text = line.rstrip('\n').split(' ', 2)
            groups.setdefault(int(group), []).append((int(code), text.encode('utf-8')))
    out = struct.pack('>h', max(groups) + 1)
    for g in range(max(groups) + 1):
        entries = groups[g]
        out += struct.pack('>B', len(entries))
        for code, text in entries:
            out += struct.pack('>bh', code, len(text)) + text
    open(os.path.join(here, '..', 'resources', name + '.dat'), 'wb').write(out)
