/*
 * Sends string fields and one file in a single multipart POST from a new thread. The parts are
 * written in order: each field, then the file under the part name "file", then the closing
 * boundary. The result comes back only as messages to the handler, so the handler's Looper decides
 * which thread sees it.
 */
package com.game.utils;

import android.os.Handler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class GameHttpMultipartRequest {
	/**
	 * Set once when the class loads, so every upload in the process uses the same boundary.
	 */
	private static final String	BOUNDARY	= "----GameFormBoundary" + System.currentTimeMillis();
	private static final String	LINE_END	= "\r\n";

	/* 在新线程中以 multipart/form-data 上传参数和文件，结果以 UPLOAD_FILE_SUCCESS/UPLOAD_FILE_FAIL 通知 handler */
	public static void uploadFile(final String url, final List<String[]> stringParams, final String filePath, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					DataOutputStream out = new DataOutputStream(conn.getOutputStream());
					for (String[] param : stringParams) {
						// Each field is written as a boundary line, a disposition header, a blank
						// line, then the value and a line end. For ("uid","7") the part reads
						// --BOUNDARY, the header with name="uid", an empty line, then 7.
						out.write(("--" + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\"" + param[0] + "\"" + LINE_END + LINE_END).getBytes("UTF-8"));
						out.write((param[1] + LINE_END).getBytes("UTF-8"));
					}
					File file = new File(filePath);
					out.write(("--" + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
							+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
					InputStream is = new FileInputStream(file);
					// The whole file is read into memory before it is written.
					out.write(GameAuxiliaryUtils.input2byte(is));
					is.close();
					// LINE_END ends the file bytes, and the boundary with a trailing -- closes the
					// body.
					out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
					out.close();
					// Only code 200 counts as success; the body is decoded as UTF-8 and sent as
					// the message obj.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						String body = new String(GameAuxiliaryUtils.input2byte(conn.getInputStream()), "UTF-8");
						handler.obtainMessage(GameConfigs.UPLOAD_FILE_SUCCESS, body).sendToTarget();
					} else {
						handler.sendEmptyMessage(GameConfigs.UPLOAD_FILE_FAIL);
					}
				} catch (Exception e) {
					// Any exception, including a missing file or a null stringParams, sends
					// UPLOAD_FILE_FAIL with no detail.
					handler.sendEmptyMessage(GameConfigs.UPLOAD_FILE_FAIL);
				}
			}
		}).start();
	}
}
