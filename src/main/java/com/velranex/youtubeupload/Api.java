/*
 * Speaks a resumable upload protocol over the shared synchronous HTTP client. create sends the
 * file's metadata and full size. upload_slice then PUTs the file piece by piece to the upload's
 * address, each piece described by a Content-Range. check sends an empty PUT with an unknown-range
 * Content-Range to learn how much the server holds. Every request carries the token as a Bearer
 * Authorization header and reads the file through uploadInfo's file_name. Because the client is
 * synchronous, each call returns only after its handler has received the response.
 */
package com.velranex.youtubeupload;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The upload server's calls: create the upload, send a slice, and check what the server holds.
 */
public class Api {
	private String clientId;
	private Context context;

	public Api(String client_id, String client_secret, Context context) {
		this.clientId = client_id;
		this.context = context;
	}

	/** Creates the upload; the server answers with its address in a Location header. */
	public void create(String token, HashMap<String, String> uploadInfo, AsyncHttpResponseHandler handler) {
		// File.length() is 0 for a missing file, so the announced size would then be 0.
		File file = new File(uploadInfo.get("file_name"));
		JSONObject body = new JSONObject();
		try {
			body.put("client_id", clientId);
			// JSONObject.put with a null value removes the key, so a title or tags missing from
			// uploadInfo is absent from the body.
			body.put("title", uploadInfo.get("title"));
			body.put("tags", uploadInfo.get("tags"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// X-Upload-Content-Length gives the server the whole file's size before any bytes are
		// sent, for example 1300000.
		Header[] headers = { authorization(token), new BasicHeader("X-Upload-Content-Length", "" + file.length()) };
		// The file name is URL-encoded into the query, with spaces becoming '+'; for example, "my
		// trip.mp4" is sent as name=my+trip.mp4.
		String url = Config.UPLOAD_SERVER + "/upload?name=" + URLEncoder.encode(file.getName(), StandardCharsets.UTF_8);
		Util.getSyncHttpClient().post(context, url, headers, new StringEntity(body.toString(), "UTF-8"),
				"application/json", handler);
	}

	/** Sends the first slice. */
	public void new_slice(String token, String uri, HashMap<String, String> uploadInfo, AsyncHttpResponseHandler handler) {
		// The first slice is sent like any other. Its offset still comes from file_size_uploaded,
		// which the caller must set first (0 for a fresh upload), because Long.parseLong rejects a
		// missing value.
		upload_slice(token, uri, uploadInfo, null, handler);
	}

	/**
	 * Sends one slice of the file from file_size_uploaded on; contentType null sends the slice as
	 * plain bytes.
	 */
	public void upload_slice(String token, String uri, HashMap<String, String> uploadInfo, String contentType,
			AsyncHttpResponseHandler handler) {
		File file = new File(uploadInfo.get("file_name"));
		long total = file.length();
		long offset = Long.parseLong(uploadInfo.get("file_size_uploaded"));
		// With SLICE_SIZE 524288 and a 1300000-byte file, offsets 0, 524288 and 1048576 give three
		// slices, and the last one is 251424 bytes long, giving the header "bytes
		// 1048576-1299999/1300000".
		long length = Math.min(Config.SLICE_SIZE, total - offset);
		Header[] headers = { authorization(token),
				new BasicHeader("Content-Range", "bytes " + offset + "-" + (offset + length - 1) + "/" + total) };
		// The handler also goes into the entity, so progress is reported while the body is being
		// written and not only when the response arrives.
		Util.getSyncHttpClient().put(context, uri, headers, new SliceEntity(file, offset, length, total, handler), contentType,
				handler);
	}

	/** Asks the server what it holds: 308 with the Range held, or 200 once the file is whole. */
	public void check(String token, String uri, HashMap<String, String> uploadInfo, AsyncHttpResponseHandler handler) {
		long total = new File(uploadInfo.get("file_name")).length();
		Header[] headers = { authorization(token), new BasicHeader("Content-Range", "bytes */" + total) };
		Util.getSyncHttpClient().put(context, uri, headers, new ByteArrayEntity(new byte[0]), null, handler);
	}

	/**
	 * For example, the token abc gives "Bearer abc".
	 */
	private static Header authorization(String token) {
		return new BasicHeader("Authorization", "Bearer " + token);
	}

	/** A part of the file that reports its bytes as written and total of the whole file. */
	private static class SliceEntity extends AbstractHttpEntity {
		private final File file;
		private final long offset;
		private final long length;
		private final long total;
		private final AsyncHttpResponseHandler handler;

		SliceEntity(File file, long offset, long length, long total, AsyncHttpResponseHandler handler) {
			this.file = file;
			this.offset = offset;
			this.length = length;
			this.total = total;
			this.handler = handler;
			setContentType("application/octet-stream");
		}

		@Override
		public boolean isRepeatable() {
			// The slice is repeatable because writeTo opens the file anew on each call, so the
			// client can write the same bytes again.
			return true;
		}

		@Override
		public long getContentLength() {
			// The length counts only the slice's bytes, which matches the span in Content-Range,
			// for example 251424 for the last slice above.
			return length;
		}

		@Override
		public InputStream getContent() throws IOException {
			// The whole slice, up to SLICE_SIZE bytes, is buffered in memory to offer it as a
			// stream.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			writeTo(out);
			return new ByteArrayInputStream(out.toByteArray());
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
				// Reading starts at the slice's first byte, and each read is capped so that no
				// byte past offset + length is sent.
				in.seek(offset);
				byte[] buf = new byte[64 * 1024];
				long written = 0;
				while (written < length) {
					int n = in.read(buf, 0, (int) Math.min(buf.length, length - written));
					if (n == -1) {
						// Without this check, a read that returns -1 would leave written unchanged
						// and the loop would never end; throwing stops a body shorter than the
						// announced Content-Length.
						throw new IOException("file shorter than its slice");
					}
					out.write(buf, 0, n);
					written += n;
					// Progress counts against the whole file, not the slice; for example, 65536
					// bytes into the slice at offset 524288 it reports 589824 of 1300000.
					handler.sendProgressMessage(offset + written, total);
				}
			}
			out.flush();
		}

		@Override
		public boolean isStreaming() {
			// The content comes from the file anew on each call rather than from one live stream.
			return false;
		}
	}
}
