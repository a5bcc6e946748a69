/*
 * Converts a directory of Java sources into files the simulator loads, and can then start it. main
 * reads -s, -d and -r, prompts for a missing directory, empties or creates the destination, and
 * converts each .java file: it strips comments and package, import and blank lines, changes
 * standalone int to double, and joins lines until a statement or block ends. The first converted
 * file containing main becomes the main file; the rest are listed in a configuration file, whose
 * path -r hands to JSDriver.main. One RunOptions object carries all state, and its fatalErrorFlag
 * is checked after each step.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
*  JSRunner processes command line arguments
*/

public class JSRunner  {

    /**
    *  Main prompts for the source and destination directories if
    *  missing.
    *  Commands are -s source, -d destination, -r run
    */

    public static void main( String[] args ) {
        RunLogger logger = new RunLoggerDefault();

        logger.logLine( "JS Runner version 0.01" );
        
        // getOptions only returns a fresh RunOptions; the three set methods below fill it by
        // scanning args independently, so the options may appear in any order.
        RunOptions optionsList = getOptions( args, logger );

        setSourceDir( args, optionsList, logger );
        setDestDir( args, optionsList, logger );
        setRunFlag( args, optionsList, logger );

        // The chooser appears only when -s was absent; cancelling it leaves sourceDir null, which
        // the check below turns into an exit.
        if( optionsList.sourceDir == null )  promptForSourceDir( optionsList, logger );

        if( optionsList.fatalErrorFlag ) System.exit( 0 );
        
        if( optionsList.sourceDir == null )  {
           logger.logLine( "Fatal Error: No source directory specified" );
           System.exit( 0 );
        }
        
        // Same for the destination; declining the delete confirmation in promptForDestDir also
        // leaves destDir null and ends the run here.
        if( optionsList.destDir == null )  promptForDestDir( optionsList, logger );

        if( optionsList.fatalErrorFlag ) System.exit( 0 );
        
        if( optionsList.destDir == null )  {
           logger.logLine( "Fatal Error: No destination directory specified" );
           System.exit( 0 );
        }
        
        File sourceFile = new File( optionsList.sourceDir );
        File destFile = new File( optionsList.destDir );
    
        // createDestDir deletes the destination's files, so equal directories would delete the
        // sources. Both paths are made absolute and normalized first, so "a", "./a/" and the full
        // path of a count as equal.
        if( sourceFile.toPath().toAbsolutePath().normalize().equals( destFile.toPath().toAbsolutePath().normalize() ) )  {
           logger.logLine( "Source and destination directories must be different" );
           System.exit( 0 );
        }        

        // Make new destination, or cleanup old one
        
        createDestDir( optionsList, logger );
        
        // createDestDir sets the flag when mkdir fails, and each exit below stops the run before a
        // later step acts on a missing directory or file.
        if( optionsList.fatalErrorFlag ) System.exit( 0 );
                    
        convertFiles( optionsList, logger );
        
        // convertFiles sets the flag when the source cannot be listed, when a save fails, or when
        // no file converts.
        if( optionsList.fatalErrorFlag ) System.exit( 0 );
        
        // The listed files exclude the main file, which convertFiles stores separately in
        // mainFile.
        int numSourceFiles = optionsList.getFileListSize();
        logger.logLine( "Number of files is " + numSourceFiles );
        for( int i = 0; i < numSourceFiles; i++ )  {
           logger.logLine( "  " + i + ": " + optionsList.getFileName( i ) );
        }
         
        logger.logLine( "Main file is " + optionsList.mainFile );
        
        // Files can convert and still leave no main, because checkForMain is a plain text search
        // for one exact phrase.
        if( optionsList.mainFile == null )  {
           logger.logLine( "Cannot find main file" );
           System.exit( 0 );
        }
        
        createConfigFile( optionsList, logger );
        
        if( optionsList.fatalErrorFlag ) System.exit( 0 );
        
        logger.logLine( "Returned from createConfigFile" );

        // The launch comes only after the configuration file is written, since startRun hands that
        // file's path to JSDriver.
        if( optionsList.runFlag )  startRun( optionsList, logger );
        
        logger.logLine( "Done" );

    }  // main
       
    /**
     * Prepares an empty destination: an existing path has its entries deleted, otherwise one
     * directory level is made with mkdir, so a missing parent makes creation fail and sets
     * fatalErrorFlag.
     */
    private static void createDestDir( RunOptions optionsList, RunLogger logger )  {
                    
        File file = new File( optionsList.destDir );
        
        if( file.exists() )  {
        // directory exists, so delete all files
           deleteAllFiles( optionsList.destDir, logger );
           }
        else {
        // directory does not exist, so create it
           if( file.mkdir() ) {
              logger.logLine( "Created directory: " + optionsList.destDir );
              }
           else {
                logger.logLine( "Fatal Error: Cannot create destination directory" );
                optionsList.fatalErrorFlag = true;
           }
        }

    }  // createDestDir
    
    /**
     * Deletes each direct entry of dir and logs each result; a failed deletion, such as a
     * non-empty subdirectory, which File.delete refuses, is logged but not fatal. File.list gives
     * null when dir cannot be listed, and then nothing is done.
     */
    private static void deleteAllFiles( String dir, RunLogger logger )  {
       File file = new File( dir );
       
       String[] list = file.list();
       if( list == null )  return;
       
       for( int i = 0; i < list.length; i++ )  {
          file = new File( dir, list[i] );
          if( file.delete() )  {
             logger.logLine( "Deleted file: " + file );
             }
          else {
             logger.logLine( "Failed to delete file: " + file );
          }
       }
       
    }  // deleteAllFiles
    
    private static RunOptions getOptions( String[] args, RunLogger logger )  {
  
        RunOptions optionList = new RunOptions();
        
        return( optionList );
        
    }  // getOptions
    
    /**
     * Takes the value after the first -s; the loop stops one short of the end, so a trailing -s
     * with no value is ignored. Example: args {"-r", "-s", "src"} gives sourceDir "src".
     */
    private static void setSourceDir( String[] args, RunOptions optionsList, RunLogger logger )  {
        logger.logLine( "Looking for source directory in args of size " + args.length );
        
        for( int i = 0; i < args.length - 1; i++ )  {
           if( args[i].equals( "-s" ) )  {
              optionsList.sourceDir = args[i + 1];
              logger.logLine( "Found source directory: " + optionsList.sourceDir );
              return;
              }
        }
        
        logger.logLine( "No source directory found in options" );
        
    }  // setSourceDir
    
    /**
     * Same rule as setSourceDir, for -d.
     */
    private static void setDestDir( String[] args, RunOptions optionsList, RunLogger logger )  {
        logger.logLine( "Looking for destination directory in args of size " + args.length );
        
        for( int i = 0; i < args.length - 1; i++ )  {
           if( args[i].equals( "-d" ) )  {
              optionsList.destDir = args[i + 1];
              logger.logLine( "Found destination directory: " + optionsList.destDir );
              return;
              }
        }
        
        logger.logLine( "No destination directory found in options" );
        
    }  // setDestDir
    
    /**
     * -r takes no value, so unlike -s and -d, every position is checked, the last one included.
     */
    private static void setRunFlag( String[] args, RunOptions optionsList, RunLogger logger )  {
        logger.logLine( "Looking for run in args of size " + args.length );
        
        for( int i = 0; i < args.length; i++ )  {
           if( args[i].equals( "-r" ) )  {
              optionsList.runFlag = true;
              logger.logLine( "Found source directory: " + optionsList.sourceDir );
              return;
              }
        }
        
        logger.logLine( "No run found in options" );
        
    }  // setRunFlag
    
    /**
     * Shows a directory-only open dialog starting in the working directory; sourceDir is set only
     * when the user approves a choice.
     */
    private static void promptForSourceDir( RunOptions optionsList, RunLogger logger )  {
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory( new File( "." ) );
        chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );

        int result = chooser.showOpenDialog( null );
        File file = chooser.getSelectedFile();

        if( file != null && result == JFileChooser.APPROVE_OPTION )  {
           String filename = file.getPath();
           logger.logLine( "Prompt for source Directory returned " + filename );

           optionsList.sourceDir = filename;
        }
        else {
           logger.logLine( "Choose source directory cancelled" );
        }
        
    }  // promptForSourceDir
    
    /**
     * A save dialog lets the user type the name of a directory that does not yet exist;
     * createDestDir makes it later.
     */
    private static void promptForDestDir( RunOptions optionsList, RunLogger logger )  {
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory( new File( "." ) );
        chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );

        int result = chooser.showSaveDialog( null );
        File file = chooser.getSelectedFile();

        if( file != null && result == JFileChooser.APPROVE_OPTION )  {
           String[] filelist = file.list();
           String filename = file.getPath();
           // a directory that does not exist yet has no list
           if( filelist != null && filelist.length > 0 )  {
              // Because createDestDir will delete every entry, a non-empty choice needs a Yes; any
              // other answer, closing the dialog included, returns with destDir unset.
              logger.logLine( "All files (" + filelist.length + ") in " + filename + " will be deleted!" );
              int selection = JOptionPane.showConfirmDialog( null, 
                    "Number of files in " + filename + " is " + filelist.length + "\nDelete all of these files?",
                    "Confirm delete files", JOptionPane.YES_NO_OPTION );

              if( selection != JOptionPane.YES_OPTION )  {
                 logger.logLine( "Delete files aborted" );
                 return;
              }
           }
           
           logger.logLine( "Prompt for source Directory returned " + filename );

           optionsList.destDir = filename;
        }
        else {
           logger.logLine( "Choose destination directory cancelled" );
        }

    }  // promptForDestDir

    /**
     * Converts each .java entry of sourceDir in listing order and saves it under the same name in
     * destDir. A file that is empty or cannot be read is skipped with a log, but a failed save
     * sets fatalErrorFlag and stops at once, leaving earlier outputs in place.
     */
    private static void convertFiles( RunOptions optionsList, RunLogger logger )  {
       File sourceDir = new File( optionsList.sourceDir );
       int numberOfFilesCreated = 0;
       
       String[] fileList = sourceDir.list();
       if( fileList == null )  {
          logger.logLine( "Fatal Error: Cannot find directory " + optionsList.sourceDir );
          optionsList.fatalErrorFlag = true;
          return;
       }
       
       logger.logLine( "Number of files in source directory " + optionsList.sourceDir + " is "
                     + fileList.length );
       
       for( int i = 0; i < fileList.length; i++ )  {
          
          // Entries are matched by name suffix only, so any entry, a subdirectory included, is
          // processed when its name ends in .java.
          if( fileList[i].endsWith( ".java" ) ) {
             
             File sourceFile = new File( optionsList.sourceDir, fileList[i] );
             
             byte[] sourceBytes = readFile( sourceFile, logger );

            byte[] convertedBytes = convertFile( sourceBytes, logger );
             
            if( convertedBytes == null )  {
               logger.logLine( "Cannot convert file " + fileList[i] + ", skipping it" );
               }
            else {
               logger.logLine( "  Got converted file" );
               
               if( saveFile( convertedBytes, optionsList.destDir, fileList[i], logger ) ) {
               
                  numberOfFilesCreated ++;
               
                  // Only the first file with main is kept as mainFile; any later one is listed as
                  // an ordinary class.
                  if( optionsList.mainFile == null && checkForMain( new String( convertedBytes ) ) ) {
                     optionsList.mainFile = fileList[i];
                     }
                  else {
                     optionsList.addFile( fileList[i] );
                     }
                  }
               else {
                  logger.logLine( "Fatal Error saving file " + fileList[i] );
                  optionsList.fatalErrorFlag = true;
                  return;
                  }
               }
          
          }
          
          }
          
          logger.logLine( "Number of converted files: " + numberOfFilesCreated );
          // No saved file means the source held no readable, non-empty .java file, which is fatal.
          if( numberOfFilesCreated == 0 )  {
             logger.logLine( "Fatal Error: No supported files found" );
             optionsList.fatalErrorFlag = true;
             return;
          }
          
          logger.logLine( "convertFiles not yet fully implemented" );
       
    }  // convertFiles
    
    /**
     * This is an exact substring test, so the words must be separated by single spaces to be
     * found.
     */
    private static boolean checkForMain( String s )  {  
       
       return( s.indexOf( "public static void main" ) != -1 );
       
    }  // checkForMain  
          
    /**
     * Reads a whole file into an array sized from File.length. It returns null for an empty file,
     * an open failure, a read error, or when its single read call returns fewer bytes than that
     * size. Once the file is open, the stream is closed in finally on every path.
     */
    private static byte[] readFile( File file, RunLogger logger )  {
    
       int size = 0;
       int bytesRead = 0;
       FileInputStream in = null;
       
       size = (int) file.length();
       logger.logLine( "  File has size " + size );
       // Returning null here makes convertFile return null, so an empty source file is skipped
       // rather than saved.
       if( size == 0 )  {
          return( null );
          }
       
       try {
          in = new FileInputStream( file );
       }
       catch( IOException except )  {
          logger.logLine( "  Cannot open file" );
          return( null );
       }
       
       if( in == null )  {
          logger.logLine( "  Cannot open file" );
          return( null );
       }
       
       byte[] bytes = new byte[size];
       
       try {
          bytesRead = in.read( bytes );
       }
       catch( IOException except )  {
          logger.logLine( "   Error readling file" );
          return( null );
       }
       finally {
          try {
             in.close();
          }
          catch( IOException e )  {
             logger.logLine( "  Ignoring error closing input file" );
          }
       }
          
       if( size != bytesRead )  {
          logger.logLine( "  Cannot read entire file" );
          return( null );
       }
       
       logger.logLine( "  Successfully read from file: " + file );
       
       return( bytes );
       
    }  // readFile
    
    /**
     * Writes data to dir/filename and replaces any existing file. It returns false if opening,
     * writing or closing fails; after a write error the stream is still closed in finally.
     */
    private static boolean saveFile( byte[] data, String dir, String filename, RunLogger logger )  {
    
       FileOutputStream out;
       
       try {
          out = new FileOutputStream( new File( dir, filename ) );
       }
       catch( IOException except )  {
          logger.logLine( "Cannot create file " + filename );
          return( false );       
       }
       
       try {
          out.write( data );         
       }
       catch( IOException except )  {
          logger.logLine( "Error writing output file: " + filename );
          return( false );
       }
       finally {
          try {
             out.close();
          }
          catch( IOException except ) {
             logger.logLine( "Error closing output file: " + filename );
             return( false );
          }
       }
          
       logger.logLine( "Write file " + filename + " with size " + data.length );                       
       return( true );
       
    }  // saveFile
    
    /**
     * Turns source bytes into simulator text: it strips comments, renames int to double, then
     * splits on line breaks and rebuilds the text with one statement per line. The input is
     * decoded with the platform default charset.
     */
    private static byte[] convertFile( byte[] input, RunLogger logger )  {
       
       // an empty or unreadable file cannot be converted
       if( input == null )  return( null );
       
       String inString = new String( input );
       inString = removeComments( inString );
       
       inString = replaceIntWithDouble( inString );
       
       // Splitting on both \n and \r treats CRLF files the same as LF files; StringTokenizer
       // yields no empty tokens for consecutive delimiters.
       StringTokenizer stk = new StringTokenizer( inString, "\n\r" );
       
       StringBuffer sb = new StringBuffer();
       
       while( stk.hasMoreTokens() )  {
          String token = stk.nextToken().trim();
          
          if( token.startsWith( "package" ) )  continue;
          if( token.startsWith( "import" ) )  continue;
          // A line of only spaces trims to empty; skipping it also keeps checkNotFullLine from
          // reading charAt(-1).
          if( token.length() == 0 )  continue;
          
          // Joins following lines until the statement looks complete. Example: "double total ="
          // followed by "a + b;" becomes "double total = a + b;". At the end of input the line is
          // kept as it is.
          while( checkNotFullLine( token ) && stk.hasMoreTokens() )  
             token = token + " " + stk.nextToken().trim();
          
          sb.append( token + "\n" );
       }
       
       // UTF-8, as the simulator reads its files
       byte[] output = sb.toString().getBytes( StandardCharsets.UTF_8 );
       
       logger.logLine( "input had length " + input.length + ", output has length " + output.length );
       
       return( output );
       
    }  // convertFile
    
    /**
     * Decides whether a trimmed, non-empty line continues. A final ';' ends it; otherwise any '='
     * means it continues, and this is checked before '{', so "double[] a = {" keeps joining until
     * a line ends in ';'. A final '{' or '}' ends it, and anything else continues, e.g. "public
     * void run()" joins with "{" to give "public void run() {".
     */
    private static boolean checkNotFullLine( String s )  {
       char lastChar = s.charAt( s.length() - 1 );
       
       if( lastChar == ';' )  {
          return( false );
          }
          
       if( s.indexOf( "=" ) != -1 )  {
          return( true );
          }
          
       if( lastChar == '{' )   {
          return( false );
          }
          
       if( lastChar == '}' )  {
          return( false );
          }
          
       return( true );
          
    }  // checkNotFullLine

    /**
     * Removes every block comment first, then every line comment, each time searching again from
     * the start; each removal shortens s, so both loops end. A line comment is cut up to, but not
     * including, its newline, so the line breaks survive for the later split.
     */
    public static String removeComments( String s )  {
       int pos;
       
       while( ( pos = s.indexOf( "/*" ) ) != -1 )  {
          s = removeACommentBlock( s, pos );
       }
    
       while( ( pos = s.indexOf( "//" ) ) != -1 )  {
          s = removeSimpleComment( s, pos );
       }
       
       return( s );
       
    }  // removeComments

    private static String removeACommentBlock( String s, int pos )  {
       int pos1;
       String answer;
       
       pos1 = s.indexOf( "*/", pos );
    
       if( pos1 == -1 )  {
          answer = s.substring( 0, pos );
          return answer;
          }
          
       answer = s.substring( 0, pos ) + s.substring( pos1 + 2 );
       return answer;

    }  // removeACommentBlock
    
    /**
     * Cuts from pos up to the next newline and keeps that newline; when there is none, the rest of
     * s is dropped.
     */
    private static String removeSimpleComment( String s, int pos )  {
       int pos1;
       String answer;
       
       pos1 = s.indexOf( "\n", pos );

       if( pos1 == -1 )  {
          answer = s.substring( 0, pos );
          return answer;
          }
          
       answer = s.substring( 0, pos ) + s.substring( pos1 );
       return answer;

    }  // removeSimpleComment

    /**
     * Rescans from the start after each replacement; the loop ends because "double" contains no
     * "int" to find again.
     */
    private static String replaceIntWithDouble( String s )  {
       int pos = 0;

       while( ( pos = findToken( s, "int" ) ) != -1 )  {
          s = replaceToken( s, "int", "double", pos );
       }
       
       return( s );
       
    }  // replaceIntWithDouble

    /**
     * Finds the first occurrence of tok with no letter directly before or after it. Example: in
     * "Point p; int n" the "int" inside Point follows 'o' and is skipped, so the result is 9.
     */
    private static int findToken( String s, String tok )  {
       int pos = 0;
       
       while( ( pos = s.indexOf( tok, pos ) ) != -1 )  {
       
          if( pos != 0 && Character.isLetter( s.charAt( pos - 1 ) ) )  {
             pos++;
             continue;
          }

          // The bound check lets a match end at the last character of s; only a following letter
          // rejects it, so "int[]" and "int;" still match.
          if( pos + tok.length() < s.length() && Character.isLetter( s.charAt( pos + tok.length() ) ) ) {
             pos++;
             continue;
          }

          return( pos );
          
       }
       
       return( -1 );
       
    }  // findToken
    
    /**
     * Puts newToken in place of the oldToken.length() characters at pos; the pos 0 branch gives
     * the same result as the general formula. Its trace goes to standard output, not to the
     * logger.
     */
    private static String replaceToken( String s, String oldToken, String newToken, int pos ) {
       String answer;

       System.out.println( "  !!! Replacing token at " + pos );
       
       if( pos == 0 )  {
          answer = newToken + s.substring( oldToken.length() );
          return( answer );
          }
       
       answer = s.substring( 0, pos ) + newToken + s.substring( pos + oldToken.length() );
       return( answer );
       
    }  // replaceToken
    
    /**
     * Builds the configuration text: fixed header lines, then a Program line naming the main file,
     * then one class line per other converted file, in conversion order. Example: main A.java plus
     * B.java gives a last two lines of "Program A.java" and "class B.java". The text is saved in
     * destDir under configName.
     */
    private static void createConfigFile( RunOptions optionsList, RunLogger logger )  {
       String s = "user New User\nrectanglestatic\nquiet\nProgram ";
       
       s = s + optionsList.mainFile + "\n";

       int numClasses = optionsList.getFileListSize();

       for( int i = 0; i < numClasses; i++ ) {
           s = s + "class " + optionsList.getFileName( i ) + "\n";
       }
       
       logger.logLine( "Configuration file has size " + s.length() );
       
       byte[] bytes = s.getBytes( StandardCharsets.UTF_8 );
       
       logger.logLine( "Trying to save configuration file in " + optionsList.configName );
       
       if( saveFile( bytes, optionsList.destDir, optionsList.configName, logger ) )  {
          logger.logLine( "Configuration file saved" );
          }
       else {
          logger.logLine( "Fatal Error saving configuration file" );
          optionsList.fatalErrorFlag = true;
       }
       
    }  // createConfigFile
    
    /**
     * Starts the simulator in this JVM by calling JSDriver.main with the configuration path, which
     * main passes to Utility.setConfigurationNames as its first argument.
     */
    private static void startRun( RunOptions optionsList, RunLogger logger ) {
       String[] args = new String[1];
       
       File file = new File( optionsList.destDir, optionsList.configName );
       args[0] = file.toString();
       
       logger.logLine( "Trying to start with arg " + args[0] );
            
       JSDriver.main( args );

    }  // startRun

}  // JSRunner class
