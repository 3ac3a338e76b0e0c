package app.update;

import android.content.Context;

import co.kr.eldalor.util.FileMigrator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * 업데이트 파일의 CRC 검사와 읽기를 처리한다.<br>
 */
public class UpdateFileStore
{
	public UpdateFileStore(Context context)
	{
	}

	/**
	 * download 받은 파일가지고 CRC체크 진행합니다.
	 *
	 * @param file
	 *            파일
	 * @param crcString
	 *            비교할 crc 값
	 * @return 파일로부터 체크한 crc 값과, 주어진 crc 값이 일치하면 true , 일치하지 않으면 false
	 */
	public boolean isChecksumValid(File file, String crcString)
	{
		FileInputStream input = null;
		try
		{
			input = new FileInputStream(file);
			byte[] readBuffer = new byte[1024];
			CRC32 crc = new CRC32();
			int nReadLen;
			while ((nReadLen = input.read(readBuffer)) != -1)
				crc.update(readBuffer, 0, nReadLen);
			String calcedCrc = Long.toHexString(crc.getValue());
			if (calcedCrc == null || crcString == null)
				return false;
			return crcString.equals(calcedCrc);
		} catch (IOException ex)
		{
			ex.printStackTrace();
		} finally
		{
			try
			{
				input.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 업데이트 파일을 읽어옵니다.
	 *
	 * @param currentContext
	 *            컨텍스트.
	 * @param fileName
	 *            파일이름.
	 * @return 읽은 데이터.
	 */
	public String readUpdateFile(Context currentContext, String folderName, String fileName)
	{
		String destPath;
		
		destPath = FileMigrator.getFilePath(currentContext, "/files/Update/");
		
		byte[] buffer;
		buffer = readFileBytes( destPath, fileName);
		if (buffer != null)
			return new String(buffer, 0, buffer.length);
		else
			return null;
	}

	/**
	 * 파일 바이트 배열을 읽어옵니다.
	 *
	 * @param destPath
	 *            읽을 파일 디렉토리경로.
	 * @param fileName
	 *            읽을 파일이름.
	 * @return 읽은 데이터.
	 */
	public byte[] readFileBytes(String destPath, String fileName)
	{
		byte[] buffer = null;

		if (destPath != null && destPath.length() > 0)
		{
			File file = new File(destPath);
			if (file.exists()) // 파일이 이미 존재 하면 .
			{
				if (file.isDirectory())
				{
					String filePath = destPath + fileName;
					try
					{
						FileInputStream is = new FileInputStream(filePath);
						int size = is.available();
						if (size > 0)
						{
							buffer = new byte[size];
							is.read(buffer);
						}
						is.close();
					} catch (FileNotFoundException ex)
					{
						ex.printStackTrace();
					} catch (IOException ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		return buffer;
	}
}
