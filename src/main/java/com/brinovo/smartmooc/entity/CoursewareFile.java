/*
 * Describes one courseware file and classifies it for display. setFileName stores the name and
 * derives a show-type index from its extension, and getCoursewareFileShowType returns that index,
 * which is -1 until a known extension is seen.
 */
package com.brinovo.smartmooc.entity;

public class CoursewareFile extends CourseBaseBean {
	private String mEntranceName;
	private String mFileName;
	private long mFileLength;
	private String mUrl;
	private int mCoursewareFileShowType = -1;

	/**
	 * The row index is the show type: 0 audio/video, 1 html/text, 2 image, 3 swf, 4 documents.
	 * Each extension appears in one row only.
	 */
	private static final String fileTypes[][] = {
		//0,AV类
		{"mp4", "rmvb", "avi", "wmv", "rm", "mpeg", "mpg", "vob", "dat", "flv", "mkv", "mov", "3gp", "m4v", "asf", "ts",
		"mp3", "wav", "wma" },
		//1,html
		{"html", "htm", "txt", "xml" },
		//2,Image
		{"jpg", "jpeg", "bmp", "png" },
		//3,swf
		{"swf" },
		//4,Doc
		{"pdf", "doc", "xls", "ppt", "docx", "xlsx","pptx","djvu","djv" }
		};
	
	public String getEntranceName() {
		return mEntranceName;
	}

	public void setEntranceName(String entranceName) {
		this.mEntranceName = entranceName;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String fileName) {
		this.mFileName = fileName;
		//根据扩展名判断文件类型
		int index = mFileName.lastIndexOf(".");
		String curFileType = (index!=-1) ?  mFileName.substring(index + 1):"";
		for(int i = 0; i < fileTypes.length; i++) {
			for(int j = 0; j < fileTypes[i].length; j++) {
				if(fileTypes[i][j].equalsIgnoreCase(curFileType)) {
					mCoursewareFileShowType = i;
				}
			}
		}
	}

	public long getFileLength() {
		return mFileLength;
	}

	public void setFileLength(long fileLength) {
		this.mFileLength = fileLength;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public int getCoursewareFileShowType() {
		return mCoursewareFileShowType;
	}

	@Override
	public String toString() {
		return "CoursewareFile [mEntranceName=" + mEntranceName + ", mFileName=" + mFileName + ", mFileLength="
				+ mFileLength + ", mUrl=" + mUrl + ", mCoursewareFileShowType=" + mCoursewareFileShowType + "]";
	}
	
	
}
