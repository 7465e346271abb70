#!/usr/bin/env python3
# makeres.py: builds the game's resource files (i, l, p, g0-g7, s, b0-b4) in src/main/resources
# from the readable inputs in tools/res (strings.txt, tables.txt, levels.txt).
# Run from the project root: python3 tools/makeres.py
import ast, math, os, struct

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')
ACTIONS = {'none': 0, 'open': 1, 'do': 2, 'do-later': 3, 'toggle': 4, 'slider': 5, 'tall': 6}


def sections(name):
    secs, cur = {}, None
    for line in open(os.path.join(HERE, 'res', name), encoding='utf-8'):
        line = line.rstrip('\n')
        if not line.strip() or line.startswith('#'):
            continue
        if line.startswith('['):
            cur = secs.setdefault(line.strip('[]'), [])
        else:
            cur.append(line)
    return secs


def strings():
    out = {}
    for line in open(os.path.join(HERE, 'res', 'strings.txt'), encoding='utf-8'):
        if line.strip() and not line.startswith('#'):
            n, text = line.rstrip('\n').split(' ', 1)
            out[int(n)] = text.encode('ascii').decode('unicode_escape')
    assert sorted(out) == list(range(112)), 'strings.txt needs ids 0..111'
    return [out[i] for i in range(112)]


def keycode(tok):
    return ord(tok[1]) if tok.startswith("'") else int(tok)


def frames(tab):
    colours = {k: int(v, 16) for k, v in (l.split() for l in tab['colours'])}
    spec = {f: (16, 16, 'unused', ()) for f in range(631)}
    for line in tab['frames']:
        rng, w, h, kind, ops = line.split()
        rng, step = (rng.split('/') + ['1'])[:2]
        a, b = (rng.split('-') + [rng])[:2]
        for f in range(int(a), int(b) + 1, int(step)):
            spec[f] = (int(w), int(h), kind, () if ops == '-' else tuple(map(int, ops.split(','))))
    kinds = sorted(colours)
    pal = bytes([len(kinds)])
    for k in kinds:
        c = colours[k]
        pal += bytes([2]) + struct.pack('>H', (c >> 8 & 0xF800) | (c >> 5 & 0x7E0) | (c >> 3 & 0x1F))
    slots, data, slot_of = {}, b'', []
    next_slot = 0
    for f in range(631):
        key = spec[f]
        if key not in slots:
            w, h, kind, ops = key
            slots[key] = next_slot
            next_slot += 1 + len(ops)
            data += struct.pack('>HHB', w, h, kinds.index(kind)) + (b'\0' if kind == 'blank' else b'\1') * (w * h) + bytes([len(ops)]) + bytes(ops)
        slot_of.append(slots[key])
    assert next_slot < 730
    return pal, data, slot_of, next_slot


def tone(hz, ms, rate=8000):
    n = rate * ms // 1000
    pcm = bytes(int(128 + 90 * (1 - i / n) * math.sin(2 * math.pi * hz * i / rate)) for i in range(n))
    return (b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, rate, rate, 1, 8)
            + b'data' + struct.pack('<I', n) + pcm)


def main():
    tab, lev, text = sections('tables.txt'), sections('levels.txt'), strings()
    B, S, I = [0] * 36, [0] * 928, [0] * 397
    files = {}

    for line in tab['keys']:
        t = line.split()
        for j, code in enumerate(t[2:]):
            S[int(t[1]) + j] = keycode(code) + 50

    l = b''
    S[32:37] = [0, 105, 105, 105, 112]
    for i, s in enumerate(text):
        if i == 105:
            I[1] = I[2] = I[3] = len(l)
        u = s.encode('utf-8')
        l += struct.pack('>H', len(u)) + u
    files['l'] = l

    files['p'], files['g0'], slot_of, total = frames(tab)
    S[37:46] = [0] + [total] * 8
    S[46:677] = slot_of
    for g in range(1, 8):
        files['g%d' % g] = b''

    S[677], S[678] = 31, 0
    snd = b''
    for line in tab['sounds']:
        n, slot, hz, ms = map(int, line.split())
        B[4 + n], S[679 + n] = 3, slot
        wav = tone(hz, ms)
        I[4 + n], I[66 + n] = len(snd), len(wav)
        snd += wav
    files['s'] = snd

    for line in tab['items']:
        n, act, arg, hidden, label = line.split()
        S[812 + 4 * int(n):816 + 4 * int(n)] = [ACTIONS[act], 1 if arg == 'ask' else int(arg), int(hidden), int(label)]
    rec = []
    for line in tab['menus']:
        t = line.split()
        S[797 + int(t[0])] = len(rec)
        nums = list(map(int, t[2:]))
        rec += [0, nums[0], len(nums) - 1] + nums[1:] if t[1] == 'list' else [1] + nums
    assert len(rec) <= 87
    S[710:710 + len(rec)] = rec

    blocks = [None] * 100
    keys = [ast.literal_eval(l.split(None, 1)[1]) for l in tab['multitap']]
    offs = [sum(len(k) for k in keys[:i]) for i in range(11)]
    b0 = ''.join(keys).encode('ascii') + bytes(offs)
    assert len(b0) == 62
    blocks[0], blocks[1] = (0, 0, 51), (0, 51, 11)
    anim = bytes(map(int, lev['anim'][0].split()))
    blocks[2] = (0, len(b0), len(anim))
    files['b0'] = b0 + anim

    b1 = b''
    for k, line in enumerate(lev['patterns']):
        n, rest = line.split(':')
        assert int(n) == k
        ev = [int(v) for e in rest.split(',') for v in e.split()]
        blocks[3 + k] = (1, len(b1), 2 * len(ev))
        b1 += struct.pack('>%dh' % len(ev), *ev)
    assert k == 71
    files['b1'] = b1

    b2 = b''
    for line in lev['lists']:
        t, rest = line.split(None, 1)
        for j, part in enumerate(rest.split('|')):
            ids = list(map(int, part.split()))
            assert ids
            blocks[77 + 4 * int(t) + j] = (2, len(b2), 2 * len(ids))
            b2 += struct.pack('>%dh' % len(ids), *ids)
    for t in range(5):
        blocks[75 + 4 * t] = blocks[76 + 4 * t] = (2, 0, 0)
    files['b2'] = b2

    b3 = b''
    greys = {int(l.split()[0]): list(map(int, l.split()[1:])) for l in lev['flash-greys']}
    for line in lev['substitutions']:
        t = list(map(int, line.split()))
        v = t[1:] + greys.get(t[0], [])
        blocks[{1: 95, 2: 97, 3: 96, 4: 98}[t[0]]] = (3, len(b3), 4 * len(v))
        b3 += struct.pack('>%di' % len(v), *v)
    v = [int(x) for l in lev['scenery'] for x in l.split()]
    blocks[99] = (3, len(b3), 4 * len(v))
    b3 += struct.pack('>%di' % len(v), *v)
    files['b3'] = b3

    for k, blk in enumerate(blocks):
        I[97 + 3 * k:100 + 3 * k] = blk
    files['i'] = bytes(b & 255 for b in B) + struct.pack('>928h', *S) + struct.pack('>397i', *I)
    os.makedirs(OUT, exist_ok=True)
    for name, data in sorted(files.items()):
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)
        print('%-3s %7d bytes' % (name, len(data)))


main()
