#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource the project defines that the first
commit's R.java (com.obdelia.com.yewensheng.R) lists keeps R.java's number. Ids pinned this way
are declared in values/ids.xml too (aapt wants them there). Run after adding resources."""
import os, re
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
rjava = open(os.path.join(root, 'src/main/java/com/obdelia/com/yewensheng/R.java'), encoding='utf-8').read()
known = {}
for block in re.finditer(r'static final class (\w+) \{(.*?)\}', rjava, re.S):
	for name, value in re.findall(r'int (\w+)\s*=\s*(\w+);', block.group(2)):
		known[(block.group(1), name)] = int(value, 0)
defined = set()
for folder in os.listdir(res):
	kind = folder.split('-')[0]
	for f in os.listdir(os.path.join(res, folder)):
		text = open(os.path.join(res, folder, f), encoding='utf-8', errors='replace').read()
		if kind == 'values':
			if f in ('public.xml', 'ids.xml'):
				continue
			for tag, name in re.findall(r'<(\w[\w-]*)[^>]*\bname="([^"]+)"', text):
				tag = {'string-array': 'array', 'integer-array': 'array', 'item': None}.get(tag, tag)
				if tag:
					defined.add((tag, name.replace('.', '_')))
		else:
			defined.add((kind, f.split('.')[0]))
		defined.update(('id', n) for n in re.findall(r'@\+id/(\w+)', text))
pinned = sorted((k for k in defined if k in known), key=lambda k: known[k])
with open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8') as out:
	out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for t, n in pinned:
		out.write('\t<public type="%s" name="%s" id="0x%08x" />\n' % (t, n, known[(t, n)]))
	out.write('</resources>\n')
with open(os.path.join(res, 'values/ids.xml'), 'w', encoding='utf-8') as out:
	out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for t, n in pinned:
		if t == 'id':
			out.write('\t<item type="id" name="%s" />\n' % n)
	out.write('</resources>\n')
print(len(pinned), 'pinned')
