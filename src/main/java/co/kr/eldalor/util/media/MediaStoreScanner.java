/*
 * Reads audio, image and video rows from the device's external MediaStore and returns them in one
 * of three forms: lists of file paths, lists holding one column each, or MediaItem lists. Each
 * public method runs its own query, walks the cursor from first to last row and then closes it.
 * Nothing is cached between calls except the item lists, which the get*Items methods clear and
 * refill. The Context comes from the constructor and is kept in a static field, so an instance
 * must be built before any query. A newer instance also replaces the Context that older instances
 * use.
 */
package co.kr.eldalor.util.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import co.kr.eldalor.util.DebugLog;

import java.util.ArrayList;

public class MediaStoreScanner
{
	 
	/**
	 * Static, so it is shared by every instance; each constructor call overwrites it and every
	 * later query goes through this latest Context's content resolver.
	 */
	private static Context context;
		
	/**
	 * Column names passed to getColumnIndex when reading pixel sizes; the image methods use the
	 * image pair and the video methods use the video pair.
	 */
	private         String videoWidthColumn  = MediaStore.Video.Media.WIDTH;
    private         String videoHeightColumn = MediaStore.Video.Media.HEIGHT;
    private         String imageWidthColumn  = MediaStore.Images.Media.WIDTH;
    private         String imageHeightColumn = MediaStore.Images.Media.HEIGHT;
            
    
    DebugLog logger = new DebugLog();
      
    
	/**
	 * Matched case-insensitively against the text after a path's last dot. 3GP appears in both the
	 * video and audio tables. getMusicPaths checks only audio indices 0 to 2, so M4A files are not
	 * kept there.
	 */
	String[] videoExtensions = { "MP4", "AVI", "MKV", "3GP" };
	String[] audioExtensions = { "MP3", "3GP", "OGG", "M4A" };
	String[] imageExtensions = { "JPG", "JPEG" };
	
	/**
	 * Cleared by the constructor; getVideoInfo also clears audioFolders before it queries.
	 */
	ArrayList<MediaFolder> audioFolders = new ArrayList<MediaFolder>();
	ArrayList<MediaFolder> ringtoneFolders = new ArrayList<MediaFolder>();
	ArrayList<MediaFolder> videoFolders = new ArrayList<MediaFolder>();
	
	/**
	 * Owned by the instance: each get*Items call clears the matching list and returns that same
	 * object, so a list a caller kept from an earlier call is emptied and refilled by the next
	 * call.
	 */
	ArrayList<MediaItem> videoItems = new ArrayList<MediaItem>();    
	ArrayList<MediaItem> audioItems = new ArrayList<MediaItem>();
	ArrayList<MediaItem> imageItems = new ArrayList<MediaItem>();
	
    /**
     * Only stores the Context; no query runs until one of the getters is called.
     */
    public MediaStoreScanner(Context selectContext)
    {
    	context = selectContext;
    	
    	audioFolders.clear();
    	ringtoneFolders.clear();
    	videoFolders.clear();
    }
       
   //오디오 Duration 구함
    public int getAudioDuration(String selectedAudioFile) 
    {
    	   ArrayList<MediaFolder> folderInfo = new ArrayList<MediaFolder>();
    	   String[] proj = { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION };
    	   String selectedAudioPath = "";
    	   int duration = 0;
    	    
    	   folderInfo.clear();
    	 	
    	   // Asks only for the path and duration columns, with no filter and no order, so the
    	   // match below is a linear scan over every audio row.
    	   Cursor MusicCursor = context.getContentResolver().query(
    	   MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
    	   proj, null, null, null);
    	 
   		   while (MusicCursor.moveToNext()) 
   		   {
   			if (selectedAudioFile != null) 
   			{
   				selectedAudioPath = selectedAudioFile; 
   				// Exact string equality, so the given path must match the stored DATA value
   				// character for character. Any other spelling of the same file never matches and
   				// leaves duration at 0.
   				if (selectedAudioPath.equals(MusicCursor.getString(MusicCursor.getColumnIndex(MediaStore.Audio.Media.DATA)))) {
   					duration = MusicCursor.getInt(MusicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
   					
   					break;
   				}
   			}
   		   
   		   } // end -- While loop
   		   MusicCursor.close();
   		   // Integer division truncates: a stored 185500 ms becomes 185 s, and when no row
   		   // matched, 0 stays 0.
   		   duration /= 1000; // ms --> s Convert

   			return duration;
    }
    
    //미디어스토어에서 음악파일을 불러오기 위해 전체 음악 목록을 세팅하는 메소드
    public ArrayList<Object> getMusicPaths() 
    {
	   StringBuilder selection = null;
	   ArrayList<Object> audioPlaylist = new ArrayList<Object>();
	   String[] musicProjection = null;
	   
	   // Each condition is joined with AND below, giving: title not empty, flagged as music,
	   // artist not empty, not a ringtone, size not zero. Rows failing any one are left out by the
	   // provider itself.
	   String musicFormat = MediaStore.Audio.Media.IS_MUSIC + " != 0";
	   String musicTitle  = MediaStore.Audio.Media.TITLE + " != ''";
	   String musicArtist = MediaStore.Audio.Media.ARTIST + " != ''";
       String notRingTone = MediaStore.Audio.Media.IS_RINGTONE + " != 1";
       String musicNotNull = MediaStore.Audio.Media.SIZE + " != 0";
       
       selection = new StringBuilder().append(musicTitle).append(" AND ").append(musicFormat)
       		                                              .append(" AND ").append(musicArtist)
       		                                              .append(" AND ").append(notRingTone)
       		                                              .append(" AND ").append(musicNotNull);
       
	   audioFolders.clear();
    	    	   
	   // A null projection returns every column. Rows come back sorted by title, and the list
	   // keeps that order.
	   Cursor musicCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                                                               musicProjection, 
                                                               selection.toString(), 
                                                               null, 
                                                               MediaStore.Audio.Media.TITLE);
	   
	   if (musicCursor.moveToFirst()) 
	   {
		   do 
		   {			
		   String extensionName = "";
		   // The try wraps one row at a time, so an exception only drops that row. A null path,
		   // for example, throws on lastIndexOf and the loop moves on.
		   try 
		   {
			   String fileName = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Video.Media.DATA));
			   
			   // For "/sdcard/Music/Song.Mp3" the last dot gives "mp3" after lowercasing, which
			   // equals "MP3" ignoring case. A path with no dot leaves extensionName empty and
			   // matches nothing.
			   int index        = fileName.lastIndexOf('.');
			   if (index >= 0) 
			   {
				   extensionName = fileName.substring(index + 1).toLowerCase();
			   }
		   
			   //인덱스 0 , 1 , 2 현재 mp3, 3gp, ogg
			   
			   if (extensionName.equalsIgnoreCase(audioExtensions[0])) // MP3 파일일 때만
			   {
				   // Only the path string is stored, so the returned list holds one String per
				   // accepted row.
				   audioPlaylist.add(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
				  
			   }
			   
			   else if (extensionName.equalsIgnoreCase(audioExtensions[1])) // 3GP 파일일때만
			   {
				   audioPlaylist.add(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
				   
			   }
			   
			   else if (extensionName.equalsIgnoreCase(audioExtensions[2])) // OGG 파일일때만
			   {
		           audioPlaylist.add(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
		           
			   }
		   
		   } 
		   catch (Exception e) 
		   {
	       }
		   
		   } 
		   while (musicCursor.moveToNext());
	   }
       musicCursor.close();
       
       return audioPlaylist; 	   
    }
           
  //미디어스토어에서 음악파일을 불러오기 위해 전체 음악 목록을 세팅하는 메소드
    public ArrayList<MediaItem> getAudioItems() 
    {
 	   // Uses the same five-part selection as getMusicPaths, but sorts by TITLE_KEY and applies no
 	   // extension check. Every row the provider returns becomes a MediaItem.
 	   StringBuilder selection = null;
 	   String[] musicProjection = null;
 	   
 	   audioItems.clear();
 	   
 	   String musicTitle  = MediaStore.Audio.Media.TITLE + " != ''";
 	   String musicFormat = MediaStore.Audio.Media.IS_MUSIC + " != 0";
 	   String musicArtist = MediaStore.Audio.Media.ARTIST + " != ''";
        String notRingTone = MediaStore.Audio.Media.IS_RINGTONE + " != 1";
        String musicNotNull = MediaStore.Audio.Media.SIZE + " != 0";
        
        selection = new StringBuilder().append(musicTitle).append(" AND ").append(musicFormat)
        		                                               .append(" AND ").append(musicArtist)
        		                                               .append(" AND ").append(notRingTone)
        		                                               .append(" AND ").append(musicNotNull);
        		                                               
 	    	   
 	   Cursor musicCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                                                               musicProjection, 
                                                               selection.toString(), 
                                                               null, 
                                                               MediaStore.Audio.Media.TITLE_KEY);
 	   
 	   if (musicCursor.moveToFirst()) 
 	   {
		   do 
		   { 			          
               // A fresh MediaItem per row, so the items in audioItems never share state.
               MediaItem newMediaItem = new MediaItem();             
				   
	           String iMediaId = String.valueOf(musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Video.Media._ID)));
	           String iPlayPath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Video.Media.DATA));
	           // Kept in milliseconds here, unlike getAudioDuration, which returns seconds.
	           int iDuration = musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
	           String iArtist = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
	           String iMediaTitle = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
	           long iFileSize = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
	           String iFileName = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
	           
	           newMediaItem.setAudioFields(iMediaId, iPlayPath, iDuration, iArtist, iMediaTitle, iFileSize, iFileName);
	                                                             
	           audioItems.add(newMediaItem);
	           
    		   }
 		   while(musicCursor.moveToNext()) ;
     	 } 
 	   musicCursor.close();
 	   
       return audioItems; 	   
    }
    
  //미디어스토어에서 이미지파일을 불러오기 위해 전체 이미지 목록을 세팅하는 메소드
    public ArrayList<Object> getImageInfo(int colOption) 
    {
		// 변수 및 객체 선언부
	   ArrayList<Object> imageTitles = new ArrayList<Object>();
	   // These lists are filled side by side, so index i in each one describes the same image row.
	   ArrayList<Object> imageIds = new ArrayList<Object>();
	   ArrayList<Object> displayNames = new ArrayList<Object>();
	   ArrayList<Object> fileSizes = new ArrayList<Object>();
	   ArrayList<Object> sizeXs = new ArrayList<Object>();
	   ArrayList<Object> sizeYs = new ArrayList<Object>();
       ArrayList<Object> filePaths = new ArrayList<Object>();

       
	   Cursor imageCursor = null;
	   String extensionName = "";
	   String[] mImageSize;
		
       // No projection, no selection: every image row is read, sorted by title, and filtering
       // happens in the loop.
       imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                        null, 
                                                        null, 
                                                        null, 
                                                        MediaStore.Images.Media.TITLE);
      		
      	if (imageCursor.moveToFirst()) 
		{
  		   do
  		   {			
			   try 
			   {
				   String width  = "0";
				   String height = "0";
				  
				   // Width and height default to "0" and are replaced only when the column is not
				   // null, so rows without size data still report "0".
				   mImageSize = new String[] { width, height };

				   width = imageCursor.getString(imageCursor.getColumnIndex(imageWidthColumn));
				   if (width != null) 
				   {
				        mImageSize[0] = width;
		               }
					height = imageCursor.getString(imageCursor.getColumnIndex(imageHeightColumn));
					if (height != null) {
					    mImageSize[1] = height;
					}
						
					String strLabel = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Video.Media.DATA));
					int index = strLabel.lastIndexOf('.');
					if (index >= 0) {
					    extensionName = strLabel.substring(index + 1).toLowerCase();
					} 
					else extensionName = "";
						
						
						// Only jpg and jpeg rows are collected; other image types are read but
						// skipped.
						if (extensionName.equalsIgnoreCase(imageExtensions[0]) 
							|| extensionName.equalsIgnoreCase(imageExtensions[1])) 
						{
							// Ids are added as Integer and sizes as Long; widths and heights stay
							// as Strings, so callers must cast according to the list they asked
							// for.
							imageIds.add(imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID)));
							imageTitles.add(imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.TITLE)));
							displayNames.add(imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
							fileSizes.add(imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
							sizeXs.add(mImageSize[0]);
							sizeYs.add(mImageSize[1]);
							filePaths.add(imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
						}
					} 
					catch (Exception e) 
					{
	                }
  		   } 
  		   while (imageCursor.moveToNext());
	    }
  		imageCursor.close();
  	
  		// colOption picks one list: 1 ids, 2 titles, 3 display names, 4 sizes, 5 widths, 6
  		// heights, 8 paths. 7 has no case here and, like any other value, logs and returns the id
  		// list. Each call rescans the whole store, so lists from separate calls line up by index
  		// only if the store did not change in between.
  		switch (colOption) 
  		{
  		   case 1:
				return imageIds;
		   case 2:
				return imageTitles;
		   case 3:
				return displayNames;
		   case 4 : return fileSizes;
			case 5 : return sizeXs;
			case 6 : return sizeYs; 
			case 8 : return filePaths;
			default:
			{
				logger.print("잘못된 인덱스");
				return imageIds;				
			}		
  	}
    }
    
    //미디어스토어에서 이미지파일을 불러오기 위해 전체 이미지 목록을 세팅하는 메소드
    public ArrayList<MediaItem> getImageItems() 
    {
		// 변수 및 객체 선언부
		Cursor imageCursor = null;	
        // Unlike getImageInfo, this reads every image row with no extension filter and no per-row
        // try, so an exception in any row leaves this method.
        ContentResolver contentResolver = context.getContentResolver();
	 
       imageItems.clear();
       
       imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                        null, 
                                                        null, 
                                                        null, 
                                                        MediaStore.Images.Media.TITLE);
      		
      	if (imageCursor.moveToFirst()) 
		{
  		   do
  		   {			  
			   // Same "0" defaults as getImageInfo, so the parseInt calls below get "0" instead of
			   // null.
			   String width  = "0";
			   String height = "0";
			   String[] mImageSize = new String[] { width, height };
			   MediaItem  newMediaItem = new MediaItem();
			   
  		   	   width = imageCursor.getString(imageCursor.getColumnIndex(imageWidthColumn));
			   
			   if (width != null) 
			   {
				  mImageSize[0] = width;
			   }
				
			   height = imageCursor.getString(imageCursor.getColumnIndex(imageHeightColumn));
				
			   if (height != null) 
			   {
					mImageSize[1] = height;
			   }
							
		   
		    String iMediaId = String.valueOf(imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID)));
	        // A width string of "1920" becomes 1920, and a null column becomes 0 through the
	        // default.
	        int iWidth = Integer.parseInt(mImageSize[0]);
	        int iHeight = Integer.parseInt(mImageSize[1]);
	        String iPlayPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
	        String iMediaTitle = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.TITLE));
	        long iFileSize = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
            String iFileName = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
		   
	       // The seven values are handed to MediaItem in one call, so every item carries the
	       // fields of one row.
	       newMediaItem.setImageFields(iMediaId, iWidth, iHeight, iPlayPath, iMediaTitle, iFileSize, iFileName);
	                                                         
           imageItems.add(newMediaItem);
	        
					   
  		   } 
  		   while (imageCursor.moveToNext());
	    }
  		imageCursor.close();
  	    return imageItems;
    }
       
    //미디어스토어에서 비디오 재생시간을 구하기 위해 해당 위치의 비디오 재생시간을 리턴해주는 메소드
    public int getVideoDuration(String selectedVideoFile) 
    {
    	   ArrayList<MediaFolder> folderInfo = new ArrayList<MediaFolder>();
    	   // Same lookup as getAudioDuration, but against the video table and guarded against a
    	   // null cursor.
    	   String[] proj = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION };
    	   String selectedVideoPath = "";
    	   int duration = 0;
    	   
    	   folderInfo.clear();
    	 	
    	   Cursor VideoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
    			                                                   proj, 
    			                                                   null, 
    			                                                   null, 
    			                                                   null);
    	 
    	   // A null cursor skips the scan and returns 0.
    	   if( VideoCursor != null) 
    	   {
    		   while (VideoCursor.moveToNext()) 
    		   {
    			   if (selectedVideoFile != null) 
    			   {
    				   selectedVideoPath = selectedVideoFile; 
    					
    				   // Rows whose path is null are passed over, so a missing path in one row
    				   // does not stop the scan.
    				   if (VideoCursor.getString(VideoCursor.getColumnIndex(MediaStore.Video.Media.DATA)) != null) 
    				   {
    					if (selectedVideoPath.equals(VideoCursor
    										.getString(VideoCursor
    												.getColumnIndex(MediaStore.Video.Media.DATA)))) 
    						{
    					duration = VideoCursor.getInt(VideoCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
    					break;
    					}
    				   }
    			   }
    		   } // end -- While loop
    		   VideoCursor.close();
    		   // Milliseconds to seconds by integer division, e.g. 90500 becomes 90. This runs
    		   // only when a cursor was returned.
    		   duration /= 1000; // ms --> s Convert
    	   }
    	   return duration;
    }
 
   // 미디어스토어에서 전체 비디오 정보를 불러와서 변수에 저장하고, 그 값들을 리턴하는 메소드
    public ArrayList<Object> getVideoInfo(int colOption) 
    {
		// 변수 및 객체 선언부
	   ArrayList<Object> videoTitles  = new ArrayList<Object>();
	   ArrayList<Object> videoIds     = new ArrayList<Object>();
	   ArrayList<Object> displayNames = new ArrayList<Object>();
	   ArrayList<Object> fileSizes = new ArrayList<Object>();
	   ArrayList<Object> sizeXs = new ArrayList<Object>();
	   ArrayList<Object> sizeYs = new ArrayList<Object>();
       ArrayList<Object> durations = new ArrayList<Object>();
       ArrayList<Object> filePaths = new ArrayList<Object>();
      
	   Cursor videoCursor = null;
	   String extensionName = "";
	   String[] mVideoSize;
		
	   audioFolders.clear();
		
	    //미디어 스토어에서 비디오 목록을 가져온다
        try 
        {
        	// The query sits in its own try: if it throws, videoCursor stays null, the loop is
        	// skipped and the chosen list comes back empty.
        	videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
    			                                             null, 
    			                                             null, 
    			                                             null, 
    			                                             MediaStore.Video.Media.TITLE);
    	}
		catch (Exception e) 
		{
		}
       
		
		if (videoCursor != null) 
        {
        
		    if (videoCursor.moveToFirst()) 
		    {
      		do 
      		{
				try 
				{
					String width  = "0";
					String height = "0";
					// Same defaults as for images, so missing video sizes are reported as "0".
					mVideoSize    = new String[] { width, height };
						
					width = videoCursor.getString(videoCursor.getColumnIndex(videoWidthColumn));
						
					if (width != null) 
					{
					    mVideoSize[0] = width;
					}
						
					height = videoCursor.getString(videoCursor.getColumnIndex(videoHeightColumn));
					if (height != null) 
					{
					    mVideoSize[1] = height;
					}
						
					String strLabel = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
					int index = strLabel.lastIndexOf('.');
					if (index >= 0) 
					{
					    extensionName = strLabel.substring(index + 1).toLowerCase();
					} else extensionName = "";
						
						
					// Accepts the four extensions in videoExtensions by explicit index, so a fifth
					// entry added to the array would not be checked.
					if (extensionName.equalsIgnoreCase(videoExtensions[0])
						      || extensionName.equalsIgnoreCase(videoExtensions[1])
						      || extensionName.equalsIgnoreCase(videoExtensions[2])
						      || extensionName.equalsIgnoreCase(videoExtensions[3])) 
					{
							videoIds.add(videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media._ID)));
							videoTitles.add(videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.TITLE)));
							displayNames.add(videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
							fileSizes.add(videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
							sizeXs.add(mVideoSize[0]);
							sizeYs.add(mVideoSize[1]);
							// Stored as whole seconds: a 90500 ms clip gives 90. getVideoItems
							// keeps milliseconds instead.
							durations.add(videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000);
							// Collected like the other columns, so filePaths stays index-aligned
							// with videoIds.
							filePaths.add(videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
					 }
				}
				      
				catch (Exception e) 
			    {
                }
      		}
      		while (videoCursor.moveToNext());
		    }
		
		// Closed inside the null check, since there is nothing to close when the query failed.
		videoCursor.close();
        }
			
		// Same numbering as getImageInfo, plus 7 for durations in seconds; any other value logs
		// and returns the id list.
		switch (colOption) 
		{
		   case 1:
				return videoIds;
		   case 2:
				return videoTitles;
		   case 3:
				return displayNames;
		   case 4 : return fileSizes;
		   case 5 : return sizeXs;
		   case 6 : return sizeYs;
		   case 7: return durations;
		   case 8: return filePaths;
			default:
			{
				
				logger.print("잘못된 인덱스");
				return videoIds;
			}		
		}
		
    }
    
   // 미디어스토어에서 전체 비디오 정보를 불러와서 변수에 저장하고, 그 값들을 리턴하는 메소드
    public ArrayList<MediaItem> getVideoItems() 
    {
    // 변수 및 객체 선언부
	   Cursor videoCursor = null;
	   // Reads all video rows sorted by title with no extension filter and no per-row try, so one
	   // failing row ends the whole call.
	   ContentResolver contentResolver = context.getContentResolver();
	   String[] mVideoSize;
		
	   videoItems.clear();
	    
       videoCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
    			                             null, 
    			                             null, 
    			                             null, 
    			                             MediaStore.Video.Media.TITLE);
       		
		if (videoCursor.moveToFirst()) 
		{
		    do 
		    {
				String width  = "0";
				String height = "0";
				mVideoSize    = new String[] { width, height };
			    MediaItem newMediaItem = new MediaItem();
					
			    width = videoCursor.getString(videoCursor.getColumnIndex(videoWidthColumn));
					
				if (width != null) 
				{
			          mVideoSize[0] = width;
			    }
						
				height = videoCursor.getString(videoCursor.getColumnIndex(videoHeightColumn));
							
				if (height != null) 
				{
				    mVideoSize[1] = height;
				}
				
	            String iMediaId      = String.valueOf(videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media._ID)));
	            // A height or width column of null was replaced by "0" above, so parseInt gets a
	            // number string and yields 0.
	            int iWidth = Integer.parseInt(mVideoSize[0]);
	            int iHeight = Integer.parseInt(mVideoSize[1]);
	            String iPlayPath = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
	            // Left in milliseconds as stored, not divided like in getVideoInfo.
	            int iDuration = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
	            String iMediaTitle = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.TITLE));
	            long iFileSize = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE));
	            String iFileName = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
	               
	            // Every video field of the row goes into MediaItem in one call, in the order the
	            // method takes them.
	            newMediaItem.setVideoFields(iMediaId, iWidth, iHeight, iPlayPath, iDuration, iMediaTitle, iFileSize, iFileName);
	                                                         
                videoItems.add(newMediaItem);
	               				
				
			}
      		while (videoCursor.moveToNext());
        }
		videoCursor.close();
				
		// Returns the instance's videoItems list itself, which the next call to this method clears
		// and refills.
		return videoItems;
			       		
    }
    
}
