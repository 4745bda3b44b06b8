// Part of the replacement for the app's backend: files made in memory (images, theme zip, PDF,
// text, HTML, media and APK blobs), the same bytes for the same name on every call.
package replacement.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Content {
	private Content() {
	}

	static String ext(String path) {
		int dot = path.lastIndexOf('.');
		return dot < 0 ? "" : path.substring(dot + 1).toLowerCase();
	}

	static String mime(String path) {
		String e = ext(path);
		if (e.equals("png")) return "image/png";
		if (e.equals("jpg") || e.equals("jpeg")) return "image/jpeg";
		if (e.equals("html") || e.equals("htm")) return "text/html; charset=utf-8";
		if (e.equals("txt")) return "text/plain; charset=utf-8";
		if (e.equals("json")) return "application/json; charset=utf-8";
		if (e.equals("pdf")) return "application/pdf";
		if (e.equals("zip")) return "application/zip";
		if (e.equals("apk")) return "application/vnd.android.package-archive";
		if (e.equals("mp3")) return "audio/mpeg";
		return "video/mp4";
	}

	/** An image whose colour and stripe follow from its name; "jpg" gives a JPEG. */
	static byte[] image(String name, String format, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Random r = new Random(name.hashCode());
		g.setColor(new Color(60 + r.nextInt(160), 60 + r.nextInt(160), 60 + r.nextInt(160)));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.fillRect(0, h * 2 / 5, w, h / 5);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** The college theme: a zip holding the background images 1.jpg and 2.jpg. */
	static byte[] themeZip(String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ZipOutputStream zip = new ZipOutputStream(out);
			for (int k = 1; k <= 2; k++) {
				zip.putNextEntry(entry(k + ".jpg"));
				zip.write(image(name + k, "jpg", 320, 480));
				zip.closeEntry();
			}
			zip.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** A zip entry with a fixed date, so the same name always gives the same bytes. */
	private static ZipEntry entry(String name) {
		ZipEntry e = new ZipEntry(name);
		e.setTime(1420070400000L);
		return e;
	}

	/** A valid PDF with two text pages. */
	static byte[] pdf(String title) {
		String safe = title.replaceAll("[^A-Za-z0-9 ._-]", "");
		String[] objs = new String[7];
		objs[0] = "<< /Type /Catalog /Pages 2 0 R >>";
		objs[1] = "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>";
		objs[2] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Resources << /Font << /F1 5 0 R >> >> /Contents 6 0 R >>";
		objs[3] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Resources << /Font << /F1 5 0 R >> >> /Contents 7 0 R >>";
		objs[4] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
		for (int p = 1; p <= 2; p++) {
			String text = "BT /F1 14 Tf 20 150 Td (" + safe + " - page " + p + ") Tj ET";
			objs[4 + p] = "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream";
		}
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.length];
		for (int k = 0; k < objs.length; k++) {
			offsets[k] = sb.length();
			sb.append(k + 1).append(" 0 obj\n").append(objs[k]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int off : offsets) {
			sb.append(String.format("%010d 00000 n \n", off));
		}
		sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	static byte[] html(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static byte[] text(String title) {
		return (title + "\n\n第一节：本讲要点。\n第二节：练习与思考。\n").getBytes(StandardCharsets.UTF_8);
	}

	/** Media stand-in: an MP4 "ftyp" box, then a "mdat" box of seeded bytes. */
	static byte[] media(String name, int size) {
		byte[] b = new byte[size];
		new Random(name.hashCode()).nextBytes(b);
		byte[] head = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
				'i', 's', 'o', 'm', 'm', 'p', '4', '1' };
		System.arraycopy(head, 0, b, 0, head.length);
		int rest = size - head.length;
		b[24] = (byte) (rest >>> 24);
		b[25] = (byte) (rest >>> 16);
		b[26] = (byte) (rest >>> 8);
		b[27] = (byte) rest;
		b[28] = 'm';
		b[29] = 'd';
		b[30] = 'a';
		b[31] = 't';
		return b;
	}

	/** APK stand-in: a zip with a manifest entry and a seeded classes.dex. */
	static byte[] apk(String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(entry("AndroidManifest.xml"));
			zip.write("<manifest package=\"app.update\"/>".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.putNextEntry(entry("classes.dex"));
			zip.write(media(name, 4096));
			zip.closeEntry();
			zip.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** The bytes of /files/<path>: images for any name, other kinds only for lessons and the APK. */
	static byte[] file(Api api, String path) {
		String e = ext(path);
		if (e.equals("png") || e.equals("gif")) {
			return image(path, "png", 160, 120);
		}
		if (e.equals("jpg") || e.equals("jpeg")) {
			return image(path, "jpg", 160, 120);
		}
		if (e.equals("apk")) {
			return apk(path);
		}
		java.util.Map<String, Object> lesson = api.lessonByUri(path);
		if (lesson == null) {
			return null;
		}
		String title = Api.s(lesson, "title");
		String id = Api.s(lesson, "id");
		if (e.equals("html") || e.equals("htm")) {
			return html(title, "<p>" + esc(Api.s(api.course(Api.s(lesson, "cId")), "cName")) + "</p><p>本讲内容："
					+ esc(title) + "。</p>");
		}
		if (e.equals("pdf")) {
			return pdf("Lesson " + id);
		}
		if (e.equals("txt")) {
			return text(title);
		}
		if (e.equals("json")) {
			String dir = path.substring(0, path.length() - 5);
			return Json.write(java.util.Arrays.asList(dir + "/1.png", dir + "/2.png", dir + "/3.png"))
					.getBytes(StandardCharsets.UTF_8);
		}
		if (e.equals("mp4") || e.equals("mp3") || e.equals("flv") || e.equals("avi")) {
			return media(path, 96 * 1024);
		}
		return text(title); // a lesson file of another kind (e.g. an archive)
	}
}
