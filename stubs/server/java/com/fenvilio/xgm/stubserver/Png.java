package com.fenvilio.xgm.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes small PNG pictures for the seed's images (covers, logos, avatars), so the store holds
 * real picture bytes without binary files in the tree: a colour field with a lighter band and a
 * darker frame, enough to tell pictures apart on screen.
 */
final class Png {

    private Png() {
    }

    static byte[] picture(int width, int height, int rgb) {
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        int light = mix(rgb, 0xffffff, 0.45);
        int dark = mix(rgb, 0x000000, 0.35);
        int frame = Math.max(1, Math.min(w, h) / 24);
        ByteArrayOutputStream raw = new ByteArrayOutputStream(h * (w * 3 + 1));
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int c = rgb;
                if (x < frame || y < frame || x >= w - frame || y >= h - frame) {
                    c = dark;
                } else if (y > h * 2 / 5 && y < h * 3 / 5) {
                    c = light;
                }
                raw.write((c >> 16) & 0xff);
                raw.write((c >> 8) & 0xff);
                raw.write(c & 0xff);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, w);
            writeInt(ihdr, h);
            ihdr.write(8);
            ihdr.write(2);
            ihdr.write(0);
            ihdr.write(0);
            ihdr.write(0);
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", deflate(raw.toByteArray()));
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Parses "#rrggbb" (or "rrggbb"); anything else gives a grey. */
    static int color(String text) {
        String s = text == null ? "" : text.trim();
        if (s.startsWith("#")) {
            s = s.substring(1);
        }
        try {
            return Integer.parseInt(s, 16) & 0xffffff;
        } catch (NumberFormatException e) {
            return 0x9b9b9b;
        }
    }

    private static int mix(int a, int b, double t) {
        int r = (int) (((a >> 16) & 0xff) * (1 - t) + ((b >> 16) & 0xff) * t);
        int g = (int) (((a >> 8) & 0xff) * (1 - t) + ((b >> 8) & 0xff) * t);
        int bl = (int) ((a & 0xff) * (1 - t) + (b & 0xff) * t);
        return (r << 16) | (g << 8) | bl;
    }

    private static byte[] deflate(byte[] data) {
        Deflater d = new Deflater();
        d.setInput(data);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            int n = d.deflate(buf);
            out.write(buf, 0, n);
        }
        d.end();
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write((v >>> 24) & 0xff);
        out.write((v >>> 16) & 0xff);
        out.write((v >>> 8) & 0xff);
        out.write(v & 0xff);
    }
}
