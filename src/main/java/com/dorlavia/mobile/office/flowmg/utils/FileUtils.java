/*
 * Helpers for the app's file handling: opening a file in another app, building folder paths under
 * external storage's FlowMng folder, listing and deleting folder contents, spotting encrypted
 * files, copying, unzipping and reading text files. Every method is static and keeps no state.
 * Several path helpers depend on UserInfo's logged-in user name and on StringUtils for the
 * year-month folder. The delete helpers call each other: deleteFile is the recursive base that
 * deleteFileWithoutFolder, deleteFileExceptFile and deleteTmpFile build on. readTxt and readMD5Txt
 * call getCode first to pick a charset and then reread the file with it.
 */
package com.dorlavia.mobile.office.flowmg.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.bean.FileType;
import com.dorlavia.mobile.office.flowmg.model.UserInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class FileUtils {

	/**
	 * 调用系统的应用程序打开文件夹中的文件
	 * @param context
	 * @param f
	 * @param fileExt 
	 */
	public static void openFile(Context context,File f, String fileExt) {
		// fileExt is looked up as given, so it should be an extension without the dot, such as
		// "pdf"; an unknown extension gives a null MIME type.
		String ftype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
		
		Intent mIntent = new Intent();
		// NEW_TASK lets the intent start from a non-Activity context.
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.setAction(Intent.ACTION_VIEW);
		
		// From Android 7.0 (API 24) a plain file URI can't be handed to another app, so a
		// FileProvider content URI is used and read access is granted for it. The authority string
		// must match the provider declared in the manifest, or getUriForFile throws.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判断版本是否在7.0以上
			mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
			Uri fileUri = FileProvider.getUriForFile(context, "com.dorlavia.mobile.office.flowmg.fileProvider", f);//com.dorlavia.mobile.office.flowmg.fileProvider需要和xml中配置的authorities对应
			mIntent.setDataAndType(fileUri, ftype);//数据类型
		} else {
			mIntent.setDataAndType(Uri.fromFile(f), ftype);
		}

        try {
            context.startActivity(mIntent);
        } catch (ActivityNotFoundException e1) {
        	// When no installed app can view this MIME type, the user gets a short toast instead
        	// of a crash.
        	e1.printStackTrace();
        	Toast.makeText(context, context.getString(R.string.msg_flow_download_open_file_error),
					Toast.LENGTH_SHORT).show();;
        }
	}
	
	/**
	 * 调用系统的应用程序打开文件夹中的文件
	 * @param context
	 * @param f
	 * @param fileExt 
	 */
	public static void openEncryptFile(Context context,File f, String fileExt) {
		// Same intent building as openFile; only the failure handling below differs.
		String ftype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
		
		Intent mIntent = new Intent();
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.setAction(Intent.ACTION_VIEW);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判断版本是否在7.0以上
			mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
			Uri fileUri = FileProvider.getUriForFile(context, "com.dorlavia.mobile.office.flowmg.fileProvider", f);//com.dorlavia.mobile.office.flowmg.fileProvider需要和xml中配置的authorities对应
			mIntent.setDataAndType(fileUri, ftype);//数据类型
		} else {
			mIntent.setDataAndType(Uri.fromFile(f), ftype);
		}
        try {
            context.startActivity(mIntent);
        } catch (ActivityNotFoundException e1) {
        	e1.printStackTrace();
        	// Here the missing viewer is reported with a confirm dialog instead of a toast. The
        	// context is cast to FragmentActivity, so a caller that passes any other context gets
        	// a ClassCastException on this path. The button listener does nothing further.
        	AlertUtils.showConfirmAlertDialog((FragmentActivity)context, 
					context.getString(R.string.msg_flow_not_found_filekey), 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
        }
	}

	/**
	 * 获取手机根文件目录
	 * @return
	 */
	public static String getRootDir() {
		 // Runs the shell "mount" command and collects mount points from its output, one per line.
		 String mount = new String();  
         Runtime runtime = Runtime.getRuntime();  
         try {  
             Process proc = runtime.exec("mount");  
             InputStream is = proc.getInputStream();  
             InputStreamReader isr = new InputStreamReader(is);  
             BufferedReader br = new BufferedReader(isr);  
             String line;  
             while ((line = br.readLine()) != null) {  
                 // Lines containing "secure" or "asec" are skipped before any other test.
                 if (line.contains("secure"))  
                     continue;  
                 if (line.contains("asec"))  
                     continue;  
                 if (line.contains("fat")) {  
                     String columns[] = line.split(" ");  
                     if (columns != null && columns.length > 1) {  
                         mount = mount.concat("*" + columns[1] + "\n");  
                     }  
                 } else if (line.contains("fuse")) {  
                     String columns[] = line.split(" ");  
                     if (columns != null && columns.length > 1) {  
                         mount = mount.concat(columns[1] + "\n");  
                     }  
                 }  
             }  
             br.close();
             proc.destroy();
         } catch (FileNotFoundException e) {  
             e.printStackTrace();  
         } catch (IOException e) {  
             e.printStackTrace();  
         }  
         return mount;  
	}
	  
	/**
	 * 获取文件夹里面的所有文件
	 * @param targetFodler
	 * @return
	 */
	public static List<File> getFilesFodler(File targetFodler) {
		List<File> fs = new ArrayList<File>();
		try {
			// Not recursive: direct children are returned, directories included, except names
			// containing ".zip" anywhere (so "a.zip.bak" is skipped too). If listFiles returns
			// null the exception is caught and an empty list comes back.
			File[] files = targetFodler.listFiles();
			for (File f : files) {
				if(f.getName().contains(".zip")) {
					continue;
				} else {
					fs.add(f);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return fs;
	}
	
	/**
	 * 递归获取文件夹里面所有的文件
	 * @param targetFodler
	 * @param attachements
	 */
	public static void getFilesFromRootFodler(File targetFodler, List<File> attachements) {
		try {
			 // Recursive: only plain files whose name lacks ".zip" go into the caller's list, and
			 // directories are walked. Results are appended, so the caller owns the list and any
			 // entries already in it.
			 File[] files = targetFodler.listFiles();
			 for (File f : files) {
		      if (f.isFile() && !f.getName().contains(".zip")) {
		         attachements.add(f);
		      } else if (f.isDirectory()) {
		    	  getFilesFromRootFodler(f, attachements);
		      }
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断文件是否加密过
	 * @param f
	 * @return
	 */
	public static boolean isEncryptFile(File f) {
		// A null or missing file counts as not encrypted.
		if(f == null || !f.exists()){
            return false;
        }
        
        boolean isEncrypt = false;
        
        InputStream myin = null;
        try {
         // 第一步、读取file文件中header的一部分内容，将其转为16进制字符存入StringBuffer中
            int b = 0;
            myin = new FileInputStream(f);
            // num counts bytes from 1, so the range 64 < num <= 80 takes exactly the 16 bytes at
            // offsets 64 to 79. Each byte is appended as hex and the loop stops once the 81st byte
            // is read. A file shorter than 80 bytes yields a shorter string, which can't match.
            int num = 0;
            StringBuffer sb = new StringBuffer();
            while ((b = myin.read()) != -1) {
                num ++;
                if( num > 64 && num <= 80) {
                    sb.append( Integer.toHexString(b) );
                }
                //读取多少个byte停止操作
                if( num > 80) {
                    break;
                }
            }
            // The hex gathered from those bytes is compared, ignoring case, with a fixed
            // 32-character marker. Any read error leaves the result false.
            if("88436168bd65486e9f59734631e5f5a8".equalsIgnoreCase(sb.toString().trim())) {
                isEncrypt = true;
            } else {
                isEncrypt = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(myin != null) {
                    myin.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return isEncrypt;
	}
	
	/**
	 * 下载文件当前文件夹
	 * @return
	 */
	public static String genalDownloadFileFodule() {
        // Builds <external storage>/FlowMng/<logged-in user>/download/<current year-month>;
        // nothing is created on disk.
        return Environment.getExternalStorageDirectory() + File.separator
                + "FlowMng" + File.separator + UserInfo.getInstance().getLoginUserName()
                + File.separator + "download" + File.separator
        		+ StringUtils.genalCurrentYearMonth();
	}
	
	/**
     * 获取下载文件夹
     * @return
     */
    public static String getDownloadFileFodule() {
        return Environment.getExternalStorageDirectory() + File.separator
                + "FlowMng" + File.separator + UserInfo.getInstance().getLoginUserName()
                + File.separator + "download";
    }
    
    /**
     * 生成日志存放的文件夹
     * @return
     */
    public static String getLogFileFodule() {
        return Environment.getExternalStorageDirectory() + File.separator
                + "FlowMng" + File.separator + "log"; 
    }
    
    /**
     * 删除文件夹的所有内容
     * @param f
     */
    public static void deleteFile(File f) {
   	 // Depth-first: children are removed before their directory, because File.delete can't remove
   	 // a non-empty directory. Delete results are ignored.
   	 if (f != null && f.exists()) {
   	      if (f.isDirectory()) {
   	        for (File f2 : f.listFiles()) {
   	        	if(f2.isDirectory()) {
   	        		deleteFile(f2);
   	        	} else {
   	        		f2.delete();
   	        	}
   	        }
   	        f.delete();
   	      } else {
   	        f.delete();
   	      }
   	  }
    }
    
    /**
     * 删除文件夹中所有的zip缓存文件
     * @param f
     */
    public static void deleteCacheZipFile(File f) {
   	 // Only files ending in ".zip" are removed; every directory, including f itself, is kept.
   	 if (f != null && f.exists()) {
   	      if (f.isDirectory()) {
   	        for (File f2 : f.listFiles()) {
   	        	if(f2.isDirectory()) {
   	        		deleteCacheZipFile(f2);
   	        	} else {
   	        		if(f2.getName().endsWith(".zip")) {
   	        			f2.delete();
   	        		}
   	        	}
   	        }
   	      } else {
	        if(f.getName().endsWith(".zip")) {
	    		f.delete();
	    	}
   	      }
   	  }
    }
    
    /**
	 * 获取文件的大小
	 * @param filePath
	 * @return
	 */
	public static long getFileSize(String filePath) {
	    File file = new File(filePath);
	    long size = 0;
	    // A missing path gives 0, the same as an empty file.
	    if (file != null && file.exists()) {
	        size = file.length();
	    }
	    return size;
	}
	
	/**
	 * 下载文件当前文件夹
	 * @return
	 */
	public static String genalDownloadFileFodule(String userName) {
        // Same layout as the no-argument version, but with the user name passed in instead of read
        // from UserInfo.
        return Environment.getExternalStorageDirectory() + File.separator
                + "FlowMng" + File.separator + userName + File.separator + "download" + File.separator
        		+ StringUtils.genalCurrentYearMonth();
	}
	
	/**
     * 获取下载文件根目录
     * @return
     */
    public static String getDownloadFileRoot(String name) {
        return Environment.getExternalStorageDirectory() + File.separator
                + "FlowMng" + File.separator + name;
    }
    
    /**
     * 获取下载文件夹
     * @return
     */
    public static String getDownloadFileFodule(String name) {
        return Environment.getExternalStorageDirectory() + File.separator
                + "FlowMng" + File.separator + name + File.separator + "download";
    }
    
    /**
     * 获取zip文件夹
     * @return
     */
    public static String getZipFileFodule(String name) {
        return Environment.getExternalStorageDirectory() + File.separator
                + "FlowMng" + File.separator + name + File.separator + "zip";
    }
    
    /**
     * 生成转pdf存放的文件夹
     * @return
     */
    public static String getOffice2PdfFodule(String name) {
        return Environment.getExternalStorageDirectory() + File.separator
                + "FlowMng" + File.separator + name + File.separator + "office2pdf"; 
    }
    
    /**
     * 生成日志存放的文件夹
     * @return
     */
    public static String genalLogFileFodule() {
        return Environment.getExternalStorageDirectory() + File.separator
                + "FlowMng" + File.separator + "log"; 
    }
    
    /**
     * 生成转化本地流转单存放的文件夹
     * @return
     */
    public static String genalTransformFodule() {
        return Environment.getExternalStorageDirectory() + File.separator
                + "FlowMng" + File.separator + "transformFolder";
    }
    
    /**
     * 生成临时文件存放的文件夹
     * @return
     */
    public static String genalTmpFileFodule() {
        return Environment.getExternalStorageDirectory() + File.separator
                + "FlowMng" + File.separator + "tmp";
    }
    
    /**
     * 获取setup文件夹
     * @return
     */
    public static File genalSetupFodule(Context mContext) {
        // An app-private directory from Context.getDir, created if absent.
        return mContext.getDir("setup", Context.MODE_PRIVATE);
    }
    
    /**
     * 获取setup下重新创建的iva文件夹
     * @return
     */
    public static File getSetupIvaFodule(Context mContext) {
    	// Any existing iva folder is removed with all its contents, followed by a 200 ms pause,
    	// then recreated. The caller always receives an empty folder.
    	File f =  new File( genalSetupFodule(mContext).getAbsolutePath() + "/iva" );
    	if ( f.exists() ){
	    	deleteFile(f);
	    	try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
        f.mkdirs();
        return f;
    }
    
    /**
     * 获取临时文件夹
     * @return
     */
    public static File getTmpFodule() {
    	File tmpDir = new File( genalTmpFileFodule() );
    	if ( !tmpDir.exists() ){
    		tmpDir.mkdirs();
    	}
        return tmpDir;
    }
    
    /**
     * 清空临时文件夹中所有内容
     */
    public static void deleteTmpFile() {
    	// The tmp folder's contents go, but the folder itself is kept.
    	deleteFileWithoutFolder(getTmpFodule());
    	 
    	// One second later a timer thread recreates the tmp folder if it has gone, then cancels
    	// itself so the timer thread ends.
    	final Timer timer = new Timer();
    	timer.schedule(new TimerTask() {  
			@Override  
			public void run() {
				new File(genalTmpFileFodule()).mkdirs();
				timer.cancel();
			}
     	}, 1000);  
    }
    
    /**
     * 清空图片缓存文件夹中所有内容
     */
    public static void deleteImgCacheFile() { 
    	String imgCacheDir = Environment.getExternalStorageDirectory() + File.separator
                + "download" + File.separator + "Cache";
    	// Deletes this folder and the folder itself, not only its contents.
    	deleteFile(new File(imgCacheDir));
    }
    
    /**
     * 删除文件夹的内容，名称包含在exceptFiles中的子目录除外
     * @param f
     */
    public static void deleteFileExceptFile(File f, String exceptFiles) {
    	 if (f != null && f.exists()) {
    	      if (f.isDirectory()) {
    	        for (File f2 : f.listFiles()) {
    	        	if(f2.isDirectory()) {
    	        		// A subdirectory survives when its name is a substring of exceptFiles.
    	        		// With "zip,download", "zip" is kept, and so is "down". Plain files at
    	        		// this level are always deleted, and f itself is kept.
    	        		if(!(exceptFiles.contains(f2.getName()))) {
    	        			deleteFile(f2);
    	        		}
    	        	} else {
    	        		f2.delete();
    	        	}
    	        }
    	      } else {
    	        f.delete();
    	      }
    	  }
     }
    
    /**
     * 删除文件夹的所有内容，不删除目录
     * @param f
     */
    public static void deleteFileWithoutFolder(File f) {
    	 // Like deleteFile, but the top folder stays; subdirectories are removed whole. A plain
    	 // file passed in is deleted.
    	 if (f != null && f.exists()) {
    	      if (f.isDirectory()) {
    	        for (File f2 : f.listFiles()) {
    	        	if(f2.isDirectory()) {
    	        		deleteFile(f2);
    	        	} else {
    	        		f2.delete();
    	        	}
    	        }
    	      } else {
    	        f.delete();
    	      }
    	  }
     }
    
    /**
     * 判断文件格式
     * @param f
     * @return
     */
    public static FileType parseFileType(File f) {
    	// The lowercased text after the last dot decides the type. "Report.DOCX" gives "docx" and
    	// OFFICE; "a.tar.gz" gives "gz" and OTHER; a name with no dot is OTHER. f must not be
    	// null.
    	String name = f.getName().toLowerCase();
    	FileType fileType = FileType.OTHER;
    	if("".equalsIgnoreCase(name) || !name.contains(".")) {
    		fileType = FileType.OTHER;
    	} else {
    		name = name.substring(name.lastIndexOf(".") + 1, name.length()); 
        	if(name.equalsIgnoreCase("pdf")) {
        		fileType = FileType.PDF;
        	} else if(name.equalsIgnoreCase("png") || name.equalsIgnoreCase("jpg") || name.equalsIgnoreCase("jpeg") ||
        			 name.equalsIgnoreCase("bmp") || name.equalsIgnoreCase("gif")) {
        		fileType = FileType.IMAGE;
        	} else if(name.equalsIgnoreCase("doc") || name.equalsIgnoreCase("docx")|| 
        			name.equalsIgnoreCase("xls") || name.equalsIgnoreCase("xlsx") || 
        			name.equalsIgnoreCase("ppt") || name.equalsIgnoreCase("pptx")) {
        		fileType = FileType.OFFICE;
        	} else if(name.equalsIgnoreCase("dwg")) {
        		fileType = FileType.DWG;
        	} else if(name.equalsIgnoreCase("ivp")) {
        		fileType = FileType.IVP;
        	} else if(name.equalsIgnoreCase("iva")) {
        		fileType = FileType.IVA;
        	} else if(name.equalsIgnoreCase("txt")) {
        		fileType = FileType.TXT;
        	} else if(name.equalsIgnoreCase("tif") || name.equalsIgnoreCase("tiff")) {
        		fileType = FileType.TIF;
        	}
    	}
    	return fileType;
    }
    
    /**
     * 解析图片格式
     * @param f
     * @return
     */
    public static String parseImageType(File f) {
    	String name = "";
    	// Returns the extension in its original case, so "A.JPG" gives "JPG". A null or missing
    	// file, or a name without a dot, gives "".
    	if(f == null || !f.exists()) {
    		return name;
    	} else {
    		name = f.getName(); 
        	if("".equalsIgnoreCase(name) || !name.contains(".")) {
        		name = "";
        	} else {
        		name = name.substring(name.lastIndexOf(".") + 1, name.length()); 
        	}
    	}
    	
    	return name;
    }
    
    /**
     * The file need not exist; only the path inside the transform folder is built.
     */
    public static File findFileByName(String name) {
    	File transformDir = new File( FileUtils.genalTransformFodule() );
    	
    	return new File(transformDir, name);
    }
    
    public static String encodeFilePath(File f) {
    	// Only the name is percent-encoded: "/d/my file.pdf" becomes "/d/my%20file.pdf", and the
    	// parent path is left unchanged.
    	return f.getParent() + File.separator + Uri.encode(f.getName());
    }
    
    /**
     * 文件拷贝
     */
    public static void fileChannelCopy(File s, File t) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        try { 
            fi = new FileInputStream(s);
            // Opening the output stream creates t or truncates it, so an existing target is
            // overwritten.
            fo = new FileOutputStream(t);
            in = fi.getChannel();//得到对应的文件通道
            out = fo.getChannel();//得到对应的文件通道
            // transferTo copies the source's whole size from position 0. An IO error is only
            // logged, which can leave t partly written.
            in.transferTo(0, in.size(), out);//连接两个通道，并且从in通道读取，然后写入out通道
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        	try {
				if (fi != null)
					fi.close();
				if (in != null)
					in.close();
				if (fo != null)
					fo.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * 从文件路径中获取文件名称
     * 
     * @param str 文件路径
     * @return 
     */
    @SuppressWarnings("WeakerAccess")
    public static String getFileName(String str) {
        // "/a/b/c.pdf" gives "c.pdf"; a string with no separator is returned as is.
        int index = str.lastIndexOf(File.separator);
        return index != -1 ? str.substring(index + 1) : str;
    }
    
    /**
     * 获取后缀名
     * @param fileName
     * @return
     */
    public static String getFileSuffix(String fileName) {
        String backPrefix = "";
        // The last dot splits the name. "a.b.txt" gives suffix "txt", and getFilePrefix gives
        // "a.b". With no dot both methods return "".
        int num = fileName.lastIndexOf(".");
        if(num != (-1)) {
            backPrefix = fileName.substring(num + 1);
        }
        return backPrefix;
    }
    
    /**
     * 获取文件名前缀
     * @param fileName
     * @return
     */
    public static String getFilePrefix(String fileName) {
        String frontPrefix = "";
        int num = fileName.lastIndexOf(".");
        if(num != (-1)) {
            frontPrefix = fileName.substring(0, num);
        }
        return frontPrefix;
    }
    
    /**
     * 解压压缩包
     * 
     * @param fileName
     *            压缩文件名
     * @param outPutFile
     *            压缩文件解压到的路径
     */
    public static void unZipFile(String fileName, String outPutFile) {
        ZipFile zipFile = null;
        BufferedInputStream bs = null;
        BufferedOutputStream bos = null;
        try {
            // 指定编码，否则压缩包里面不能有中文目录
            zipFile = new ZipFile(fileName, "GBK");
            // 获取压缩文件中的各个文件
            Enumeration<ZipEntry> e = zipFile.getEntries();
            // Entry names are read as GBK, and backslashes are turned into "/" before the target
            // path is built.
            byte[] buffer;
            // 当指定压缩文件中的所有文件解析完成后，退出循环
            while (e.hasMoreElements()) {
                // 获取压缩文件中的单个文件
                ZipEntry entry = e.nextElement();
                // 获取entry名字
                String name = entry.getName();
                
                // 统一路径分隔符
                name = name.replaceAll("\\\\", "/");
                // An entry whose path resolves outside the output folder is skipped. With output
                // "/o", the entry "../x" resolves to "/x" and is dropped. If getCanonicalPath
                // throws, the IOException ends the whole extraction at the catch below.
                String tmpPath = outPutFile + "/" + name;
                
                // 跳过解压后不在目标文件夹内的条目
                if (!isInsideFolder(new File(outPutFile + "/"), new File(tmpPath))) {
                    continue;
                }
                
                if (entry.isDirectory()) {
                    // 如果指定文件是目录，则创建目录
                    System.out.println("正在创建解压目录 - " + name);
                    File tmp = new File(tmpPath);
                    if (!tmp.exists()) {
                        tmp.mkdirs();
                    }
                } else {
                    // 如果指定文件不是目录，则进行读写
                    System.out.println("正在创建解压文件 - " + name);
                    
                    // 建立缓冲字符输出流
                    int b;
                    // Parent folders are created first, because zips may list a file before its
                    // directory entry, or omit that entry.
                    String dir = tmpPath.substring(0, tmpPath.lastIndexOf("/"));
                    File f = new File(dir);
                    if(!f .exists()) {
                        f.mkdirs();
                    }
                    // Each entry gets fresh streams, copied in 1024-byte chunks and closed before
                    // the next entry. The fields still point at them, so the finally block may
                    // close them a second time.
                    bos = new BufferedOutputStream(new FileOutputStream(outPutFile + "/" + name));
                    // 读取输入流中的文件内容到目标文件中
                    bs = new BufferedInputStream(zipFile.getInputStream(entry));
                    // 创建缓冲区域，作为读取输入流中字节数据的暂存空间
                    buffer = new byte[1024];
                    // 读取内容组成一个byte数组
                    b = bs.read(buffer);
                    while (b != -1) {
                        bos.write(buffer, 0, b);
                        b = bs.read(buffer);
                    }
                    
                    bos.close();
                    bs.close();
                }
            }
            // 关闭压缩文件的引用
            zipFile.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if(zipFile!=null)
                    zipFile.close();
                if(bs!=null)
                    bs.close();
                if(bos!=null)
                    bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 判断目标路径是否位于指定文件夹内
     * @param base
     * @param target
     * @return
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // A separator is appended before the prefix test so that a sibling such as "/o2/x" isn't
        // treated as inside "/o".
        if (targetPath.equals(basePath)) {
            return true;
        }
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }
    
    /**
     * 读取MD5txt文件
     * @param f
     * @return
     */
    public static String readMD5Txt(File f) {
    	StringBuffer sb = new StringBuffer();
        try {  
            String encoding;  
            // getCode consumes and closes the first stream, so the file is opened a second time
            // for reading with the detected charset. Lines are joined with no separator; readTxt
            // below is identical except that it keeps a "\n" after each line.
            InputStream ipss = new FileInputStream(f.getAbsolutePath());  
            encoding = getCode(ipss);
            InputStream ips = new FileInputStream(f.getAbsolutePath());  
            BufferedReader reader = new BufferedReader(new InputStreamReader(ips, encoding));
            String line = null;  
            while ((line = reader.readLine()) != null) {  
            	sb.append(line);
            }  
            ips.close();  
            reader.close();  
        } catch (Exception e) {  
           e.printStackTrace();
        }  
        
        return sb.toString();
    }
    
    /**
     * 读取Txt文件
     * @param f
     * @return
     */
    public static String readTxt(File f) {
    	StringBuffer sb = new StringBuffer();
        try {  
            String encoding;  
            InputStream ipss = new FileInputStream(f.getAbsolutePath());  
            encoding = getCode(ipss);
            InputStream ips = new FileInputStream(f.getAbsolutePath());  
            BufferedReader reader = new BufferedReader(new InputStreamReader(ips, encoding));
            String line = null;  
            while ((line = reader.readLine()) != null) {  
            	sb.append(line).append("\n");
            }  
            ips.close();  
            reader.close();  
        } catch (Exception e) {  
           e.printStackTrace();
        }  
        
        return sb.toString();
    }
    
    /**
     * 获取文件输入流编码
     * @param inputStream
     * @return
     */
    public static String getCode(InputStream inputStream) { 
        BufferedInputStream bin = null;
        try {
            bin = new BufferedInputStream(inputStream);
            // The first two bytes form p; a file starting EF BB gives (0xEF << 8) + 0xBB = 0xefbb
            // and "UTF-8". Anything unmatched is taken as GBK. The stream passed in is closed
            // here; on IO error "UTF-8" is returned.
            int p = (bin.read() << 8) + bin.read();
            String code = "";
            switch (p) {
            case 0xefbb:
                code = "UTF-8";
                break;
            case 0xfffe:
                code = "Unicode";
                break;
            case 0xfeff:
                code = "UTF-16BE";
                break;
            default:
                code = "GBK";
            }
            inputStream.close();
            bin.close();
            return code;
        } catch (IOException e) {
            e.printStackTrace();
            return "UTF-8";
        }
        
    } 

    /**
     * H5 下载的根目录（当前登录用户的下载文件夹），H5 删除、清理文件只在这里面进行
     * @return
     */
    public static String getH5DownloadFileDir() {
        // The same folder as getDownloadFileFodule(), so it follows whichever user UserInfo
        // currently reports.
        return getDownloadFileFodule();
    }
}
