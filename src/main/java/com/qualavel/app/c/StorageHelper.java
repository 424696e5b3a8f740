/*
 * Persists an ID string as a hidden file named .daydayupcid in a fixed list of fourteen
 * directories, reads it back from the first location holding a usable value, and saves a bitmap as
 * a JPEG off the calling thread. persistId writes the same ID to every location, and findCachedId
 * checks them in the same order, so a copy left in any one of them is found. Each location's
 * errors are caught and logged, so a missing or unwritable directory just moves the search or
 * write on to the next one. saveBitmap reports the outcome with a toast and asks the media scanner
 * to index the new file.
 */
package com.qualavel.app.c;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.qualavel.app.app.TGApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

/**
 * 在多个目录中读写ID，并提供图片保存。
 */
public class StorageHelper {
	/**
	 * Returns 0 for any text that fails to parse, including null, empty or out-of-range input, so
	 * a failure can't be told apart from a real "0"; for example "12a" gives 0.
	 */
	public static int parseIntSafe(String str) {
		try {
			return Integer.parseInt(str);
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * A value counts only if it is longer than ten characters; a shorter or absent value falls
	 * through to the next directory, so a ten-character file is skipped.
	 */
	public static String findCachedId() {
		String id = readCachedId(TGApplication.getInstance().getFilesDir());
		if (id == null || id.length() <= 10) {
			id = readCachedId(Environment.getExternalStorageDirectory());
			if (id == null || id.length() <= 10) {
				id = readCachedId(Environment.getRootDirectory());
				if (id == null || id.length() <= 10) {
					id = readCachedId(Environment.getDataDirectory());
					if (id == null || id.length() <= 10) {
						id = readCachedId(Environment.getDownloadCacheDirectory());
						if (id == null || id.length() <= 10) {
							id = readCachedId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
							if (id == null || id.length() <= 10) {
								id = readCachedId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS));
								if (id == null || id.length() <= 10) {
									id = readCachedId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES));
									if (id == null || id.length() <= 10) {
										id = readCachedId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS));
										if (id == null || id.length() <= 10) {
											id = readCachedId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS));
											if (id == null || id.length() <= 10) {
												id = readCachedId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
												if (id == null || id.length() <= 10) {
													id = readCachedId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
													if (id == null || id.length() <= 10) {
														id = readCachedId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
														if (id == null || id.length() <= 10) {
															id = readCachedId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
															if (id == null || id.length() <= 10) {
																// Reached only when the last directory also gave
																// nothing usable, so a short leftover value is never
																// returned.
																id = null;
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return id;
	}

	/**
	 * Returns null when the file is missing, empty or throws while reading. The buffer is sized
	 * from available(), and if read returns a different count the value is dropped rather than
	 * used in part.
	 */
	private static String readCachedId(File root) {
		String id = null;
		try {
			File f = new File(root.getAbsolutePath() + "/.daydayupcid");
			if (f.exists()) {
				FileInputStream fis = new FileInputStream(f);
				int len = fis.available();
				byte[] buffer = new byte[len];
				int c = fis.read(buffer);
				fis.close();
				if (len != 0 && len == c) {
					id = EncodingUtils.getString(buffer, "UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * The work runs in an AsyncTask so that compression and file I/O happen off the calling
	 * thread. A null result (card not mounted, or an IOException) and a false result (compress
	 * failed) both lead to the failure toast.
	 */
	public static void saveBitmap(final Context context, final Bitmap bitmap, final String fileName) {
		new AsyncTask<Void, Void, Boolean>() {
			// Set in doInBackground and read in onPostExecute to build the toast text and the
			// scanner URI.
			File imageDir = null;
			File imageFile = null;

			@Override
			protected Boolean doInBackground(Void... params) {
				// 仅当存储卡挂载时保存

				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 存储卡挂载就运行里面的程序。
					File sdDir = Environment.getExternalStorageDirectory();
					imageDir = new File(sdDir + "/TopGames/Images/");
					if (!imageDir.exists()) {
						imageDir.mkdirs();
					}
					if (fileName != null) {
						// A null fileName falls back to the current millisecond count as the name,
						// so each unnamed save gets a fresh file.
						imageFile = new File(imageDir + "/" + fileName + ".jpg");
					} else {
						imageFile = new File(imageDir + "/" + System.currentTimeMillis() + ".jpg");
					}

					// Deleting first makes a save under an existing name replace the old image.
					if (imageFile.exists()) {// 如果存在
						imageFile.delete();
					}
					try {
						FileOutputStream outStream = new FileOutputStream(imageFile);
						try {
							// 指定格式化类型：与扩展名一致的 jpg
							if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream)) {
								outStream.flush();
								return true;
							}
							return false;
						} finally {
							outStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Null means the card was not mounted or the write threw.
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Using Boolean.TRUE.equals handles the null result without unboxing it.
				if (Boolean.TRUE.equals(result)) {
					Toast.makeText(context, "图片已保存至" + imageDir + "文件夹下", Toast.LENGTH_SHORT).show();
					// 保存图片后发送广播通知更新数据库
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(imageFile);
					intent.setData(uri);
					context.sendBroadcast(intent);
				} else {
					Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}

	/**
	 * 向目录写入ID
	 */
	private static void writeCachedId(File root, String id) {
		// Skips a null or missing directory and overwrites any earlier file. A failure such as a
		// missing write permission is logged and ignored.
		try {
			if (root != null && root.exists()) {
				File f = new File(root.getAbsolutePath() + "/.daydayupcid");
				FileOutputStream fos = new FileOutputStream(f);
				byte[] buffer = EncodingUtils.getBytes(id, "UTF-8");
				fos.write(buffer);
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向多个目录写入ID
	 */
	public static void persistId(String id) {
		// The locations are written in the order findCachedId reads them. An ID of ten characters
		// or fewer is still written but is later ignored by findCachedId.
		writeCachedId(TGApplication.getInstance().getFilesDir(), id);
		writeCachedId(Environment.getExternalStorageDirectory(), id);
		writeCachedId(Environment.getRootDirectory(), id);
		writeCachedId(Environment.getDataDirectory(), id);
		writeCachedId(Environment.getDownloadCacheDirectory(), id);
		writeCachedId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), id);
		writeCachedId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS), id);
		writeCachedId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), id);
		writeCachedId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), id);
		writeCachedId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), id);
		writeCachedId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), id);
		writeCachedId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), id);
		writeCachedId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), id);
		writeCachedId(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), id);
	}
}
