/*
 * Reads and writes text files by path. readFile joins a file's lines with spaces, and writeFile
 * first creates any missing parent directories through createParentDirs, which gets the directory
 * from parentPath by cutting the path at its last separator.
 */
package com.talsaren.android;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtil {
	
	/**
	 * 读取文件，返回内容；不是文件时返回 null
	 */
	public static String readFile(String filePath){
		// Each line gets one trailing space, including the last one, so a file holding "a\nb"
		// yields "a b ". Line terminators are dropped, and an empty file yields "".
		String content = "";
		File file = new File(filePath);
		// Missing paths and directories return null. An IOException partway through returns
		// whatever text was gathered before it.
		if(!file.isFile()){
			return null;
		}
		InputStreamReader inputReader = null;
		BufferedReader bufferReader = null;
		try {
			// No charset is given, so the platform default charset decodes the bytes.
			inputReader = new InputStreamReader (new FileInputStream(file));
			bufferReader = new BufferedReader(inputReader);
			String line=null;
			while((line=bufferReader.readLine())!=null){
				content+=line+" ";
			}
			bufferReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(bufferReader!=null) {
				try {
					bufferReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}
	
	public static boolean writeFile(String path, String content, boolean append) {

		if (path == null || path.length() == 0) {
			return false;
		}
		FileWriter fileWriter = null;
		try {
			// The result of createParentDirs is not checked, so a directory that could not be made
			// shows up as the FileWriter's IOException, which is rethrown unchecked.
			createParentDirs(path);
			fileWriter = new FileWriter(path, append);
			fileWriter.write(content);
			fileWriter.close();
		} catch (IOException e) {
			throw new RuntimeException("IOException occurred. ", e);
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
					throw new RuntimeException("IOException occurred. ", e);
				}
			}
		}
		return true;
	}

	public static boolean writeFile(String path, String content) {
		return writeFile(path, content, false);
	}

	public static String parentPath(String path) {
		String parentPath = path;
		if (path == null || path.length() == 0) {
			return path;
		}
		// For example, "/a/b/c.txt" gives "/a/b", and a bare name with no separator gives "".
		int lastIdx = path.lastIndexOf(File.separator);
		if (lastIdx == -1) {
			parentPath = "";
		} else {
			parentPath = path.substring(0, lastIdx);
		}
		return parentPath;
	}

	public static boolean createParentDirs(String path) {
		String mkdirPath = parentPath(path);
		boolean ret = false;
		if (path == null || path.length() == 0) {
			return ret;
		}
		File dirFile = new File(mkdirPath);
		// A path that exists but is not a directory also takes the mkdirs branch. The method
		// returns true only when the directory already exists or mkdirs reports that it created
		// it.
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			ret = dirFile.mkdirs();
		} else {
			ret = true;
		}
		return ret;
	}
	
}
