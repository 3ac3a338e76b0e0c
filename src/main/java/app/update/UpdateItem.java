package app.update;

/**
 * 다운로드할 업데이트 항목 (서버 주소, 파일 이름, 버전)
 */
public class UpdateItem
{
	private String url;
	private String fileName;
	private String version;

	public void setInfo(String url, String fileName, String version)
	{
		this.url = url;
		this.fileName = fileName;
		this.version = version;
	}

	public String getUrl()
	{
		return url;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getVersion()
	{
		return version;
	}
}
