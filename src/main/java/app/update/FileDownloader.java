/*
 * Downloads files into the app's "/files/Update/" directory and reports outcomes as integer codes
 * through DownloadListener. downloadFile checks connectivity and runs DownloadTask, which compares
 * the local file length with the remote Content-Length. Equal sizes report -4; an empty or missing
 * local file is fetched in full; otherwise the transfer resumes with HTTP Range requests, and the
 * sizes are compared again to report 1 or 0. fetchFile does a plain full download on the caller's
 * thread. totalDownloaded is shared by all downloads on one instance and feeds progress messages
 * to SlinkController handlers, except for files with a "txt" extension.
 */
package app.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.util.DebugLog;
import co.kr.eldalor.util.FileMigrator;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

//------------------------------------------------------------------------------------- 다운로드 구현
public class FileDownloader
{
	Context context;
	/**
	 * Running byte count used for progress messages. No method in this class resets it, so a
	 * second download on the same instance continues from the previous total.
	 */
	int totalDownloaded = 0;
	/**
	 * 512 KiB, i.e. 524288 bytes per read.
	 */
	int bufferSize = 1024 * 512;
	private DebugLog logger = new DebugLog();
	DownloadListener listener;

	public FileDownloader(Context context, DownloadListener listener)
	{
		this.context = context;
		this.listener = listener;
	}

	/**
	 * fileName is both the name under the Update directory and the source of the extension that
	 * decides whether progress is sent. With no network the listener gets 0, but only when one is
	 * set.
	 */
	public void downloadFile(String urlStr, String fileName)
	{
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected())
		{
			new DownloadTask().execute(urlStr, fileName);
		} else
		{
			// 네트워크에 접속할 수 없음
			if (listener != null)
			{
				listener.onDownloadResult(fileName, 0);
				logger.printInfo("downLoadAPK +++ No network connection available. +++");
			}
		}
	}

	// 이어받기 처리 안됨
	public void fetchFile(String mURL, String mSaveFileName)
	{
		HttpURLConnection conn = null;
		FileOutputStream output = null;
		InputStream mInputStream = null;

		try
		{
			URL url = new URL(mURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoOutput(false);
			conn.connect();

			// 파일이 저장될 디렉토리
			String filePath = FileMigrator.getFilePath(context, "/files/Update/");
			File file = new File(filePath, mSaveFileName);
			output = new FileOutputStream(file);
			mInputStream = conn.getInputStream();

			// The length is only logged; the loop below writes whatever the stream delivers
			// without checking it against this value.
			int totalSize = conn.getContentLength();

			byte[] buffer = new byte[bufferSize];
			int bufferlength = 0;

			while ((bufferlength = mInputStream.read(buffer)) > 0)
			{
				output.write(buffer, 0, bufferlength);
			}

			logger.printError("totalSize : " + totalSize);
			output.close();

			if (listener != null)
				listener.onDownloadResult(mSaveFileName, 1);
			
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			if (listener != null)
				listener.onDownloadResult(mSaveFileName, 0);
		} catch (IOException e)
		{
			e.printStackTrace();
			if (listener != null)
				listener.onDownloadResult(mSaveFileName, 0);
		}

		// Runs after both success and failure; on success output has already been closed.
		closeQuietly(output);
		closeQuietly(mInputStream);
		if (conn != null)
			conn.disconnect();
	}

	/**
	 * File.length returns 0 for a missing file, which is what sends downloadWithResume to the
	 * full-download branch when nothing is on disk.
	 */
	public long getLocalFileSize(String fileName)
	{
		String filePath = FileMigrator.getFilePath(context, "/files/Update/");

		File destFile = new File(filePath, fileName);
		return destFile.length();
	}

	/**
	 * Null is allowed so callers can pass streams that were never opened; close failures are only
	 * printed.
	 */
	private static void closeQuietly(Closeable c)
	{
		if (c == null)
			return;
		try
		{
			c.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}



	private class DownloadTask extends AsyncTask<String, String, String>
	{
		/**
		 * Opens a GET request only to read Content-Length, which is -1 when the server does not
		 * send it; any exception also leaves -1.
		 */
		private int getRemoteFileSize(String url, String save){

			int size = -1;
			HttpURLConnection conn = null;
			try
			{
				URL urlParam = new URL(url);
				conn = (HttpURLConnection) urlParam.openConnection();

				conn.setRequestMethod("GET");
				conn.setDoOutput(false);
				conn.connect();

				size = conn.getContentLength(); // 원격지 파일 크기

				conn.disconnect();

			} catch (MalformedURLException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			} finally
			{
				if (conn != null)
					conn.disconnect();
			}

			return size;
		}
		
		@Override
		protected String doInBackground(String... urls)
		{
			try
			{
				// A normal finish returns null; every outcome is reported through the listener
				// from inside downloadWithResume.
				downloadWithResume(urls[0], urls[1]);
				
				return null;
			} catch (IOException e)
			{
				// -3 marks an IOException that escaped downloadWithResume, for example from
				// opening the connection in the full-download branch.
				if (listener != null)
					listener.onDownloadResult(urls[1], -3);
				return "Unable to retrieve web page. URL may be invalid.";
			}
		}

		public void downloadWithResume(String url, String savePath) throws IOException
		{
			// Extension after the last ".", for example "data.txt" gives "txt"; a name without a
			// dot gives the whole name.
			String temp = savePath.substring(savePath.lastIndexOf(".") + 1,
					savePath.length());
			logger.print("temp : " + temp);

			int inheritFileSize = (int) getLocalFileSize(savePath);

			logger.print("이어받기 파일 사이즈 : " + inheritFileSize);

			int originalSize = getRemoteFileSize(url, savePath);

			logger.print("originalSize : " + originalSize);
			// Equal sizes report -4 with no transfer, and the sizes are added to totalDownloaded.
			// This also holds when the server reports a length of 0 and no local file exists.
			if (inheritFileSize == originalSize)
			{
				totalDownloaded += originalSize;
				logger.print("inheritFileSize == originalSize : " + totalDownloaded);
				if (listener != null)
					listener.onDownloadResult(savePath, -4);

			} else if (inheritFileSize == 0) // 이어받기 파일이 없는 경우 무조건 새로받기
			{
				logger.print("새로받기");
				logger.printInfo("팝업메저 실행시켜서 확인이면 아래 진행되고 아니오 누르면 리턴 시킨다.");

				URL urlParam = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) urlParam.openConnection();
				FileOutputStream output = null;
				InputStream mInputStream = null;

				try
				{
					conn.setRequestMethod("GET");
					conn.setDoOutput(false);
					conn.connect();

					// 파일이 저장될 디렉토리
					String filePath = FileMigrator.getFilePath(context, "/files/Update/");
					logger.print("SDCardRoot.getAbsolutePath() : " + filePath);
					// 디렉토리에 파일이 없으면 생성
					File file2 = new File(filePath);
					// mkdir creates only the last directory level and does nothing if the parent
					// is missing.
					if (!file2.exists())
					{
						file2.mkdir();
					}

					File file = new File(filePath, savePath);
					output = new FileOutputStream(file);
					mInputStream = conn.getInputStream();

					int totalSize = conn.getContentLength(); // 원격지 파일 크기
					logger.print(" totalSize : " + totalSize);

					byte[] buffer = new byte[bufferSize];
					int bufferlength = 0;

					while ((bufferlength = mInputStream.read(buffer)) > 0)
					{
						output.write(buffer, 0, bufferlength);
						/*
						 * bundle 에 message 담아서 전송 handler에서 프로그레스 컨트롤
						 */
						totalDownloaded += bufferlength;
						if (!temp.equals("txt"))
						{
							if (SlinkController.instance != null)
							{
								Message msg;
								Bundle bundle = new Bundle();
								if (savePath.equals("www.zip"))
								{
									msg = SlinkController.instance.zipHandler
											.obtainMessage();
									bundle.putInt("total", totalDownloaded);
									msg.setData(bundle);
									SlinkController.instance.zipHandler.sendMessage(msg);
								} else
								{
									msg = SlinkController.instance.msgHandler.obtainMessage();
									bundle.putInt("total",
											totalDownloaded / 1024 / 1024);
									msg.setData(bundle);
									SlinkController.instance.msgHandler.sendMessage(msg);
								}
							}
						}
						try
						{
							// Pauses 1 ms per chunk; an interrupt only dismisses the progress
							// dialog, and the loop keeps reading.
							Thread.sleep(1);
						} catch (InterruptedException ex)
						{
							ex.printStackTrace();
							
							if (SlinkController.instance != null)
								SlinkController.instance.dismissProgressDialog();
						}
					}

					logger.printError("totalSize : " + totalSize);
					output.close();

					if (listener != null)
						listener.onDownloadResult(savePath, 1);
				} catch (MalformedURLException e)
				{
					e.printStackTrace();
					if (listener != null)
						listener.onDownloadResult(savePath, 0);
				} catch (IOException e)
				{
					e.printStackTrace();
					if (listener != null)
						listener.onDownloadResult(savePath, 0);
				}

				closeQuietly(output);
				closeQuietly(mInputStream);
				conn.disconnect();

			} else // 이어받기 파일이 있는 경우
			{
				// Also reached when the local file is larger than the remote one, or when the
				// remote size is unknown (-1) and data is on disk. The existing bytes are counted
				// so progress starts from them.
				if (inheritFileSize > 0)
				{
					totalDownloaded += inheritFileSize;
					logger.print("inheritFileSize > 0 : " + totalDownloaded);
				}

				RandomAccessFile raf = null;
				InputStream inStream = null;

				// Each pass reopens the file at its current end and requests the rest. The loop
				// ends when a response has no remaining length or when an IOException occurs; a
				// stream that ends early leaves remains above zero and triggers another pass.
				while (true)
				{
					long remains;
					try
					{
						// 저장될 파일명 설정
						String filePath = FileMigrator.getFilePath(context, "/files/Update/");
						File file = new File(filePath, savePath);
						raf = new RandomAccessFile(file.getAbsolutePath(), "rw");
						// 현재 파일 사이즈를 구함.
						long fileSize = raf.length();
						// 이어쓰기 위해서 크기값만큼 포인터를 이동시킨다.
						raf.seek(fileSize);

						URL Url = new URL(url);
						URLConnection conn = Url.openConnection();

						byte buf[] = new byte[bufferSize];
						int readBytes;

						// With 1000 bytes on disk the header is "bytes=1000-".
						conn.setRequestProperty("Range", "bytes=" + String.valueOf(fileSize)
								+ "-");
						// 연결 타임아웃 30초
						conn.setConnectTimeout(30000);
						// 읽기 타임아웃 30초
						conn.setReadTimeout(30000);
						conn.connect();
						// A 200 reply means the server ignored the Range header and is sending the
						// whole file, so the file is truncated and its old bytes are taken back
						// out of totalDownloaded.
						if (conn instanceof HttpURLConnection
								&& ((HttpURLConnection) conn).getResponseCode() == HttpURLConnection.HTTP_OK)
						{
							// 범위 요청이 적용되지 않으면 처음부터 다시 쓴다.
							raf.setLength(0);
							raf.seek(0);
							totalDownloaded -= fileSize;
							fileSize = 0;
						}
						// 현재 파일 크기에서 원격지 파일크기는 -> 나머지 크기를 구한후 나머지 길이를 구함
						remains = (long) conn.getContentLength();
						long lenghtOfFile = remains + fileSize;

						logger
								.printError("remains=" + remains + "// lenghtOfFile="
										+ lenghtOfFile + "//  fileSize=" + fileSize);
						// 파일 이어쓰기 하는 부분이 종료가 되었을경우.
						if (remains <= 0)
							return;
						if (inheritFileSize == originalSize)
						{
							// 이 로그 나오면 안됨 m_DownloadFileResult 다 받은상태인데 이어받기 하면!!
							logger
									.printInfo("이 로그 나오면 안됨 m_DownloadFileResult 다 받은상태인데 이어받기 하면!!");

							if (listener != null)
							{
								listener.onDownloadResult(savePath, -4);
								return;
							}
						}
						// -2 tells the listener that resumed streaming is about to start; unlike
						// the other calls, it is not guarded by a null check.
						listener.onDownloadResult(savePath, -2);
						inStream = conn.getInputStream();
						// 스트림이 끝날때까지 반복한다.
						if (fileSize < lenghtOfFile)
						{
							while (true)
							{
								if ( (readBytes = inStream.read(buf)) == -1) {
									break;
								}
								totalDownloaded += readBytes;
								// 읽은 후 써주고 가져올 바이트를 다시 빼준다.
								// totalDownloaded 바이트값을 정산 해준다.
								remains -= readBytes;

								raf.write(buf, 0, readBytes);
								/*
								 * bundle 에 message 담아서 전송 handler에서 프로그레스 컨트롤
								 */
								if (!temp.equals("txt"))
								{
									if (SlinkController.instance != null)
									{
										Message msg;
										Bundle bundle = new Bundle();
										if (savePath.equals("www.zip"))
										{
											msg = SlinkController.instance.zipHandler
													.obtainMessage();
											bundle.putInt("total", totalDownloaded);
											msg.setData(bundle);
											SlinkController.instance.zipHandler.sendMessage(msg);
										} else
										{
											msg = SlinkController.instance.msgHandler.obtainMessage();
											bundle.putInt("total",
													totalDownloaded / 1024 / 1024);
											msg.setData(bundle);
											SlinkController.instance.msgHandler.sendMessage(msg);
										}
									}
								}
								try
								{
									Thread.sleep(1);
								} catch (InterruptedException ex)
								{
									ex.printStackTrace();
								}
							}
						}
						raf.close();
						inStream.close();
					}  catch (IOException e)
					{
						// Any I/O failure ends the retry loop; the size comparison below then
						// decides between 1 and 0.
						e.printStackTrace();
						logger.print("Exception1");
						break;
					} finally
					{
						try
						{
							if (raf != null)
								raf.close();
							if (inStream != null)
								inStream.close();
						} catch (IOException e)
						{
							e.printStackTrace();
							logger.print("Exception2");
						}
					}
					try
					{
						// Waits 500 ms between resume attempts.
						Thread.sleep(500);
					} catch (InterruptedException ex)
					{
						ex.printStackTrace();
						logger.print("Exception3");
					}
					if (remains <= 0)
						break;
				}

				// Makes another request to get the remote length; a match reports 1, anything else
				// reports 0, including an unknown remote size.
				if ((int) getLocalFileSize(savePath) == getRemoteFileSize(url, savePath))
				{
					if (listener != null)
						listener.onDownloadResult(savePath, 1);
				} else if (listener != null)
					listener.onDownloadResult(savePath, 0);
			}
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result)
		{
			logger.print("onPostExecute");
			// Only logs; the results have already gone to the listener.
			if (result == null || result.equals(""))
			{
				logger.print("onPostExecute : null");
			} else
			{
				logger.print("onPostExecute : " + result);
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
	}

	// ------------------------------------------------------------------------------------------------- 다운로드 결과 리스너
	public abstract static class DownloadListener
	{
		/**
		 * onResult codes used here: 1 done, 0 failed or no network, -2 resume starting, -3
		 * IOException, -4 already complete.
		 */
		public abstract void onDownloadResult(String fileName, int onResult);
	}
}
