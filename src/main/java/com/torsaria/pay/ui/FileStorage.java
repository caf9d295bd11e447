/*
 * Keeps small text records as encoded files under a common name prefix in two places: the app's
 * private files directory and a directory on external storage. Every write passes the text through
 * encodeText, and every read passes it through decodeText, so files written here only make sense
 * when read back here. listFileNames strips the prefix, and the read, write and delete methods add
 * it back, so callers always work with short names. syncStorage lists both locations and copies
 * every file from the side holding more files to the other. parseEntry and the two field readers
 * pull a comma-separated record back out of one internal file.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.torsaria.pay.ContentCodec;
import com.torsaria.pay.ResourceKeyIds;
import com.torsaria.pay.ResourceKeys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileStorage {

	/**
	 * Supplies the package name and the private file streams; every internal read, write and
	 * delete goes through it.
	 */
	private Context context;

	/**
	 * 依赖上下文
	 */
	public FileStorage(Context context) {
		this.context = context;
	}

	/**
	 * @return 返回上下文的私有路径
	 */
	public String getPrivateDirPath() {
		try {
			// The path is built from the package name. syncStorage lists this directory, while
			// readInternalFile resolves names through getFileStreamPath, so the two are expected
			// to name the same place.
			return new StringBuilder("/data/data/").append(
					context.getPackageName()).append("/files").toString();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		// Reached only if building the path threw, for instance with a null context.
		return "";

	}

	/**
	 * 读取内部存储数据
	 */
	public String readInternalFile(String fileName) {
		// content collects the raw file text. rs stays empty unless a non-empty file exists and
		// decodes, so missing, empty and undecodable files all give the empty string.
		String content = "", rs = "", absoluteFileName = new StringBuilder(
				ResourceKeys.get(ResourceKeyIds.FILE_PREFIX)).append(fileName)
				.toString();
		File fileObj = null;
		FileInputStream fis = null;
		BufferedReader buffReader = null;
		try {
			// getFileStreamPath resolves the prefixed name inside the private files directory
			// without opening it, so existence and length can be checked first.
			fileObj = context.getFileStreamPath(absoluteFileName);
			if (fileObj.exists()) {
				if (fileObj.length() > 0) {
					fis = new FileInputStream(fileObj);
					buffReader = new BufferedReader(new InputStreamReader(
							fis));
					while (true) {
						String line = buffReader.readLine();
						if (line == null) {
							break;
						}
						// readLine strips line terminators, so each line gets a newline back: a
						// file with lines A and B becomes "A\nB\n" before decoding.
						content += line + '\n';
					}
					rs = decodeText(content);
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			// Whatever was opened is closed here, including after a read or decode exception; a
			// close failure is only printed.
			try {
				if (fis != null) {
					fis.close();
				}
				if (buffReader != null) {
					buffReader.close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		return rs;
	}

	/**
	 * 读取外部存储数据
	 * 
	 * @param fileName
	 *            : 文件名称
	 * @param fileDir
	 *            : 文件目录
	 */
	public String readExternalFile(String fileName, String fileDir) {
		// Same read-and-decode path as readInternalFile, but the file sits at the external storage
		// root plus fileDir plus the prefixed name. fileDir is joined to the root with no
		// separator, so it needs its own leading slash.
		String rs = "", word = "", absoluteFileName = new StringBuilder(
				ResourceKeys.get(ResourceKeyIds.FILE_PREFIX)).append(fileName)
				.toString();
		FileInputStream fis = null;
		BufferedReader buffReader = null;
		try {
			String externalDirPath = "";
			File testFile;
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				externalDirPath = new StringBuilder(Environment
						.getExternalStorageDirectory().toString()).append(
						fileDir).toString();
				testFile = new File(externalDirPath + "/"
						+ absoluteFileName);
			} else {
				// Unmounted storage returns the empty string before any stream is opened.
				return "";
			}
			// Missing or zero-length files also give the empty string, matching the internal
			// reader.
			if (!testFile.exists() || !(testFile.length() > 0)) {
				return "";
			}
			fis = new FileInputStream(testFile);
			buffReader = new BufferedReader(new InputStreamReader(fis));
			while (true) {
				String line = buffReader.readLine();
				if (line == null) {
					break;
				}
				word += line + '\n';
			}
			rs = decodeText(word);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (buffReader != null) {
					buffReader.close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		return rs;
	}

	/**
	 * 写文件：SD卡可用时写SD卡，isInternal为true时同时写内部存储
	 * 
	 * @param source
	 *            ： 文件编码前的内容
	 * @param shortFileName
	 *            ： 文件名称
	 * @param shortFileDir
	 *            ： 文件路径
	 * @param isInternal
	 *            ： 是否写内部存储
	 */
	public void writeFile(String source, String shortFileName,
			String shortFileDir, boolean isInternal) {
		String absoluteFileName = new StringBuilder(
				ResourceKeys.get(ResourceKeyIds.FILE_PREFIX)).append(shortFileName)
				.toString();
		FileOutputStream fos = null;
		try {
			// Encoding happens once, and the same UTF-8 bytes go to both destinations.
			String content = encodeText(source);
			byte[] buffer = content.getBytes("UTF-8");
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				// The external write has its own catch, so a failure there, such as a directory
				// that cannot be created, is printed and the internal write below still runs.
				try {
				String fileDir = new StringBuilder(Environment
						.getExternalStorageDirectory().toString()).append(
						shortFileDir).toString();
				File externalDir = new File(fileDir);
				File externalFile = new File(fileDir + "/"
						+ absoluteFileName);
				if (!externalDir.exists()) {
					externalDir.mkdirs();
				}
				if (!externalFile.exists()) {
					externalFile.createNewFile();
				}
				// FileOutputStream truncates existing content, so each write replaces the whole
				// file.
				fos = new FileOutputStream(externalFile);
				fos.write(buffer);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
			// The external stream is closed before fos is reused for the private file, or it would
			// stay open. When isInternal is false, finally closes the external stream instead.
			if (isInternal) {
				if (fos != null) {
					fos.close();
				}
				// MODE_PRIVATE replaces any existing private file of the same name.
				fos = context.openFileOutput(absoluteFileName,
						Context.MODE_PRIVATE);
				fos.write(buffer);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * 获取某一路径下带前缀的文件名称（去掉前缀），路径不存在时创建
	 * 
	 * @param path
	 *            : 文件路径
	 */
	public List listFileNames(String path) {
		// Always returns a list, which is empty when the directory is missing, empty or
		// unreadable.
		List list = new ArrayList();
		try {
			File file = new File(path);
			if (file.exists()) {
				// listFiles returns null when the path is not a readable directory; the resulting
				// exception is caught and the empty list is returned.
				File[] array = file.listFiles();
				if (array.length > 0) {
					for (int i = 0; i < array.length; i++) {
						if (array[i].isFile()) {
							if (array[i].isFile()) {
								String name = array[i].getName();
								if (name.startsWith(ResourceKeys
										.get(ResourceKeyIds.FILE_PREFIX))) {
									// The stripped names are the short names that
									// readInternalFile, readExternalFile, writeFile and deleteFile
									// prefix again.
									list.add(name.substring(name
											.indexOf(ResourceKeys
													.get(ResourceKeyIds.FILE_PREFIX)) + 4));
								}
							}
						}
					}
				}
			} else {
				// A missing directory is created as a side effect, so the next listing or write
				// finds it.
				file.mkdirs();
			}
		} catch (Exception err) {
			ThrowableExtension.printStackTrace(err);
			Log.i("TAG", "文件不存在错误");
		}
		return list;
	}

	/**
	 * 同步SD内存与手机内存
	 * 
	 */
	public void syncStorage() {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				// The card directory is the storage root plus the name from UrlParamDecoder. The
				// same value is passed as fileDir below, so the listed names resolve to the same
				// files.
				String sdStorageDir = new StringBuilder(Environment
						.getExternalStorageDirectory().toString()).append(
						UrlParamDecoder.decodeUrlParam("3mcl4CFZsTbJI5Jn5JJU_A=="))
						.toString();
				String privateStorageDir = getPrivateDirPath();
				List sdFileNames = listFileNames(sdStorageDir);
				List privateFileNames = listFileNames(privateStorageDir);
				if ((sdFileNames.size() == 0) && (privateFileNames.size() == 0)) {// 判断SD中和手机内部是否有文件
					Log.i("TAG", "Two datas  are  all empty" );
				} else {
					// 比较文件个数，相对多的覆盖相对少的
					if (sdFileNames.size() > privateFileNames.size()) {
						Log.i("TAG", "Copy SD datas  to  mobile");
						// Only counts are compared, not names or contents. With 3 files on the
						// card and 1 internal, all 3 are read from the card and written with
						// isInternal true, which rewrites the card copies as well as the private
						// ones. Equal counts copy nothing, even if the files differ.
						for (int i = 0; i < sdFileNames.size(); i++) {
							// A file that fails to decode reads as the empty string and is still
							// written, holding the encoded empty string.
							String content = readExternalFile(
									(String) sdFileNames.get(i),
									UrlParamDecoder
											.decodeUrlParam("3mcl4CFZsTbJI5Jn5JJU_A=="));
							String shortFileName = (String) sdFileNames.get(i);
							String shortFileDir = UrlParamDecoder
									.decodeUrlParam("3mcl4CFZsTbJI5Jn5JJU_A==");
							writeFile(content, shortFileName, shortFileDir,
									true);
						}
					} else if (sdFileNames.size() < privateFileNames.size()) {
						Log.i("TAG", "Copy mobile datas  to  SD" );
						// This direction passes isInternal false, so writeFile writes only to the
						// card: a split of 0 on the card and 2 internal writes both private files
						// to the card.
						for (int i = 0; i < privateFileNames.size(); i++) {
							String content = readInternalFile((String) privateFileNames
									.get(i));
							String shortFileName = (String) privateFileNames
									.get(i);
							String shortFileDir = UrlParamDecoder
									.decodeUrlParam("3mcl4CFZsTbJI5Jn5JJU_A==");
							writeFile(content, shortFileName, shortFileDir,
									false);
						}
					} else if (sdFileNames.size() == privateFileNames.size()) {
						Log.i("TAG", "Two datas  are  the same" );
					}
				}
			} else {
				Log.i("TAG", "SD is not exists" );
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * 解析以逗号分隔的三个字段，格式不符时返回null
	 */
	public CacheEntry parseEntry(String value) {
		try {
			CacheEntry entry = null;
			// A null value passes this test and then throws at split; the catch turns that into
			// null.
			if (!"".equals(value)) {
				// Exactly three parts are needed: "a,b,c" gives an entry, while "a,b" or "a,b,c,d"
				// gives null. split drops trailing empty parts, so "a,b," also has two parts and
				// gives null.
				String[] fragments = value.split(",");
				if (fragments.length == 3) {
					String appId = fragments[0];
					String accessToken = fragments[1];
					String lastTime = fragments[2];
					entry = new CacheEntry(appId, accessToken, lastTime);
				}
			}
			return entry;
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return null;
	}

	/**
	 * 读取内部文件并返回其第一个字段
	 */
	public String readFirstField(String accToken) {
		try {
			// The argument is used as the short file name, and the decoded text is parsed as an
			// entry.
			String accInfo = readInternalFile(accToken);
			if (!"".equals(accInfo)) {
				// If the text is not a three-part record, parseEntry returns null and this call
				// throws; the catch returns the empty string.
				return parseEntry(accInfo).getFirst();
			}
		} catch (Exception err) {
			ThrowableExtension.printStackTrace(err);
		}
		return "";
	}

	/**
	 * 读取内部文件并返回其第二个字段
	 */
	public String readSecondField(String appId) {
		try {
			String accInfo = readInternalFile(appId);
			if (!"".equals(accInfo)) {
				// Same flow as readFirstField, taking the second part of the record.
				return parseEntry(accInfo).getSecond();
			}

		} catch (Exception err) {
			ThrowableExtension.printStackTrace(err);
		}
		return "";
	}

	/**
	 * 删除机内与SD卡内文件
	 */
	public void deleteFile(String fileName) {
		try {
			String absoluteFileName = new StringBuilder(
					ResourceKeys.get(ResourceKeyIds.FILE_PREFIX)).append(fileName)
					.toString();

			// 删除内部文件
			File internalFile = context.getFileStreamPath(absoluteFileName);
			// The two copies are removed independently; a missing file on either side is skipped.
			if (internalFile.exists()) {
				if (internalFile.isFile()) {
					internalFile.delete();
				}
			}

			// 删除外部文件
			String sdStorageDir = new StringBuilder(Environment
					.getExternalStorageDirectory().toString()).append(
					UrlParamDecoder.decodeUrlParam("3mcl4CFZsTbJI5Jn5JJU_A=="))
					.toString();
			// Unlike the read and write methods, this does not check that storage is mounted. If
			// the file is absent, exists() is false and nothing happens.
			File file = new File(sdStorageDir + "/" + absoluteFileName);
			if (file.exists()) {
				if (file.isFile()) {
					file.delete();
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * 文本解码
	 * 
	 * @param input
	 *            编码后的文本
	 * @return 原文
	 */
	public String decodeText(String input) {
		try {
			// The decoded bytes become a String in the platform default charset, the same one
			// encodeText uses for getBytes. Any failure gives the empty string, which the readers
			// treat like a missing file.
			return new String(ContentCodec.decode(input, 8));
		} catch (Exception err) {
			ThrowableExtension.printStackTrace(err);
			return "";
		}
	}

	/**
	 * 文本编码
	 * 
	 * @param input
	 *            : 原文
	 * @return 编码后的文本
	 */
	public String encodeText(String input) {
		try {
			// On failure the empty string is returned; writeFile then stores an empty file, which
			// both readers report as missing.
			return ContentCodec.encode(input.getBytes(), 0);
		} catch (Exception err) {
			ThrowableExtension.printStackTrace(err);
			return "";
		}
	}
}
