package com.galtarix.lapsule.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the phone's music files by their path (http://<phone>:PORT/<path>), so that a speaker
 * can play or fetch them. It listens from construction until stop.
 */
public class LocalMusicServer extends NanoHTTPD {

	public static final int PORT = 8089;

	public LocalMusicServer() throws IOException {
		super(PORT);
		start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
	}

	@Override
	public Response serve(IHTTPSession session) {
		File file = new File(session.getUri());
		if (!file.isFile()) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "not found");
		}
		try {
			return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
					new FileInputStream(file), file.length());
		} catch (IOException e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, e.toString());
		}
	}
}
