/*
 * Turns file-activity XML inputs into plain FileInfo, FileOperationInfo and FileEventInfo holders,
 * then fills them from the file system. Input nodes are read through a GxProcessingContext: its
 * model walks the elements, and its name bridge turns local names in the empty namespace into
 * symbols. The prefix of the root element's local name decides whether fileName or the
 * fromFileName/toFileName pair is read. Call preprocessFileOperationInfo before the file action
 * and postprocessFileOperationInfo after it, so that old file details are captured before they
 * vanish and new timestamps are captured afterwards.
 */
package com.raldevik.nanoagent.bw.bootstrap;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.gxml.sa.GxModel;
import org.gxml.sa.GxNameBridge;
import org.gxml.sa.GxProcessingContext;

public class BWFileUtils {
	public static final String READ_OP = "read";
	public static final String CREATE_OP = "create";
	public static final String WRITE_OP = "write";
	public static final String COPY_OP = "copy";
	public static final String RENAME_OP = "rename";
	public static final String LIST_OP = "list";
	public static final String REMOVE_OP = "remove";
	
	public static final String REMOVE_ACTION = "remove";
	public static final String MODIFY_ACTION = "modify";
	public static final String CREATE_ACTION = "create";
	
	/**
	 * Plain mutable holders with no validation; each field stays null until a parser or
	 * updateFileInfo sets it.
	 */
	public static class FileInfo {
		public String fileName;
		public String lastModified;
		public String dir;
		public String action;
	}
	
	public static class FileOperationInfo {
		public String operation;
		public FileInfo from;
		public FileInfo target;
	}
	
	public static class FileEventInfo {
		public String action;
		public String fileName;
		public String lastModified;
		public String type;
	}
	
    /**
     * A synchronized map, so threads can store and remove entries by key. A second store under the
     * same key replaces the first object, and removeFileCDI returns null for a key that is absent.
     */
    private static Map<String, Object> cdiMap = Collections.synchronizedMap(new HashMap<String, Object>());

    public static void storeFileCDI(String key, Object  cdi) {
        cdiMap.put(key, cdi);
    }

    public static Object removeFileCDI(String key) {
    		return cdiMap.remove(key);
    }

    /**
     * Reads the event from the first child of input: action comes from its action child, and
     * fullName, lastModified and type come from its fileInfo child. None of these elements is
     * checked for null along the way.
     */
    public static <I,U,N extends I,A extends I,S,T, X> FileEventInfo getFileEventInfo(N input, GxProcessingContext<I,U,N,A,S,T,X> gpc) {
    		FileEventInfo info = new FileEventInfo();

    		GxNameBridge<S> nameBridge = gpc.getNameBridge();
    		S emptyNs = nameBridge.symbolize("");
    		GxModel<N, A, S, T> model = gpc.getModel();
        N rootElement = model.getFirstChild(input); // <fileEvent>

        N operationElement = model.getFirstChildElementByName(rootElement, emptyNs, nameBridge.symbolize("action"));
        info.action = model.getStringValue(operationElement);
        
        N fileInfoElement = model.getFirstChildElementByName(rootElement, emptyNs, nameBridge.symbolize("fileInfo"));
        N fullNameElement = model.getFirstChildElementByName(fileInfoElement, emptyNs, nameBridge.symbolize("fullName"));
        info.fileName = model.getStringValue(fullNameElement);
        
        N lastModifiedElement = model.getFirstChildElementByName(fileInfoElement, emptyNs, nameBridge.symbolize("lastModified"));
        info.lastModified = model.getStringValue(lastModifiedElement);
        N typeElement = model.getFirstChildElementByName(fileInfoElement, emptyNs, nameBridge.symbolize("type"));
        info.type = model.getStringValue(typeElement);
    		
        return info;
    }

    public static <I,U,N extends I,A extends I,S,T, X> FileOperationInfo getFileOperationInfo(N input, GxProcessingContext<I,U,N,A,S,T,X> gpc) {
    		FileOperationInfo info = new FileOperationInfo();
    		
    		GxNameBridge<S> nameBridge = gpc.getNameBridge();
    		S emptyNs = nameBridge.symbolize("");
    		GxModel<N, A, S, T> model = gpc.getModel();
        
        N rootElement = model.getFirstChild(input); // <createRequest>
        // The root's local name picks the branch by prefix. For example, a root named
        // RenameFileRequest fills from with fromFileName and target with toFileName, and gets
        // operation rename. A name that matches no prefix leaves from, target and operation all
        // null.
        String opName = model.getLocalNameAsString(rootElement);
        
        // for single file operation
        if (opName.startsWith("Create") || opName.startsWith("Write") || opName.startsWith("Read") ||  opName.startsWith("Remove") ||  opName.startsWith("List")) {
            N operationElement = model.getFirstChildElementByName(rootElement, emptyNs, nameBridge.symbolize("fileName"));
            // target is created only when the element exists, so callers must check it for null.
            if (operationElement != null) {
	            info.target = new FileInfo();
	            info.target.fileName = model.getStringValue(operationElement);
            }
        } else if (opName.startsWith("Copy") || opName.startsWith("Rename")) {  // for source and target file operation
	        N elmt = model.getFirstChildElementByName(rootElement, emptyNs, nameBridge.symbolize("fromFileName"));
	        if (elmt != null) {
	            info.from = new FileInfo();
	            info.from.fileName = model.getStringValue(elmt);
	        }
	        
	        elmt = model.getFirstChildElementByName(rootElement, emptyNs, nameBridge.symbolize("toFileName"));
	        if (elmt != null) {
	            info.target = new FileInfo();
	            info.target.fileName = model.getStringValue(elmt);
	        }
        }              
        info.operation = normalizeOperation(opName);

        return info;
    }
    
    /**
     * The prefixes are distinct, so the order of the checks does not change the result. Matching
     * is case-sensitive, so a root named createRequest maps to null.
     */
    private static String normalizeOperation(String opName) {
        if (opName.startsWith("Create")) {
            return CREATE_OP;
        } else if (opName.startsWith("Write")) {
            return WRITE_OP;
        } else if (opName.startsWith("Read")) {
            return READ_OP;
        } else if (opName.startsWith("Remove")) {
            return REMOVE_OP;
        } else if (opName.startsWith("Copy")) {
            return COPY_OP;
        } else if (opName.startsWith("List")) {
            return LIST_OP;
        } else if (opName.startsWith("Rename")) {
            return RENAME_OP;
        }
        return null;
    }

    /**
     * Only backslashes change, so C:\data\a.txt becomes C:/data/a.txt; a null fileName throws
     * NullPointerException.
     */
    public static String getNormFileName(String fileName) {
        return fileName.replace("\\", "/");
    }

    /**
     * Uses the active directory's URI path with colons turned into slashes, so a path like
     * /C:/data/ becomes /C//data/.
     */
    public static <I,U,N extends I,A extends I,S,T, X> String getServiceName(N input, GxProcessingContext<I,U,N,A,S,T,X> gpc) {
            return getActiveFile(input, gpc).toURI().getPath().replace(":", "/");
    }

    public static <I,U,N extends I,A extends I,S,T, X> URI getEndpointUri(N input, GxProcessingContext<I,U,N,A,S,T,X> gpc) {
    		   return getActiveFile(input, gpc).toURI();
    }

    /**
     * Returns fileName for Create, Write, Read, Remove and List roots and fromFileName for Copy
     * and Rename roots. It returns null for any other root or when the element is absent.
     */
    public static <I,U,N extends I,A extends I,S,T, X> String getFileName(N input,
                    GxProcessingContext<I,U,N,A,S,T,X> gpc) {
            String fileName = null;

            GxNameBridge<S> nameBridge = gpc.getNameBridge();
            S emptyNs = nameBridge.symbolize("");
            GxModel<N, A, S, T> model = gpc.getModel();
            
            N rootElement = model.getFirstChild(input); // <createRequest>
            String opName = model.getLocalNameAsString(rootElement);
            
            // for single file operation
            if (opName.startsWith("Create") || opName.startsWith("Write") || opName.startsWith("Read") ||  opName.startsWith("Remove") ||  opName.startsWith("List")) {
            		S name = nameBridge.symbolize("fileName");
                N operationElement = model.getFirstChildElementByName(rootElement, emptyNs, name);
                if (operationElement != null) {
	                fileName = model.getStringValue(operationElement);
                }
            } else if (opName.startsWith("Copy") || opName.startsWith("Rename")) {  // source file of a copy or rename
            	S name = nameBridge.symbolize("fromFileName");
                N operationElement = model.getFirstChildElementByName(rootElement, emptyNs, name);
                if (operationElement != null) {
	                fileName = model.getStringValue(operationElement);
                }
            }           
            
            return fileName;
            
    }
    public static <I,U,N extends I,A extends I,S,T, X> String getLastModified(N input,
                GxProcessingContext<I,U,N,A,S,T,X> gpc) {
    		String lastModified = null;

        GxNameBridge<S> nameBridge = gpc.getNameBridge();
        S emptyNs = nameBridge.symbolize("");
        GxModel<N, A, S, T> model = gpc.getModel();
        
        N rootElement = model.getFirstChild(input);
        
        N fileInfoElement = model.getFirstChildElementByName(rootElement, emptyNs, nameBridge.symbolize("fileInfo"));
        N lastModifiedElement = model.getFirstChildElementByName(fileInfoElement, emptyNs, nameBridge.symbolize("lastModified"));

        lastModified = model.getStringValue(lastModifiedElement);
        
        return lastModified;
            
}

    /**
     * Only Rename roots give a value here; a Copy root returns null even though it carries
     * toFileName.
     */
    public static <I,U,N extends I,A extends I,S,T, X> String getRnameInputToFileName(N input, GxProcessingContext<I,U,N,A,S,T,X> gpc) {
            String fileName = null;

            GxNameBridge<S> nameBridge = gpc.getNameBridge();
            S emptyNs = nameBridge.symbolize("");
            GxModel<N, A, S, T> model = gpc.getModel();
            
            N rootElement = model.getFirstChild(input);
            String opName = model.getLocalNameAsString(rootElement);
            // target file of a rename
            if (opName.startsWith("Rename")) {
            	S name = nameBridge.symbolize("toFileName");
                N operationElement = model.getFirstChildElementByName(rootElement, emptyNs, name);
                if (operationElement != null) {
	                fileName = model.getStringValue(operationElement);
                }
            }       
            
            return fileName;
    }
    /**
     * Resolves the directory an operation works in. A null name starts from the current directory.
     * A path that is a file or does not exist yet is replaced by its absolute parent, so /in/a.txt
     * gives /in, while an existing directory such as /in is kept. getAbsoluteFile gives a bare
     * name like a.txt a parent, and any Throwable falls back to the current directory.
     */
    public static <I,U,N extends I,A extends I,S,T, X> File getActiveFile(N input, GxProcessingContext<I,U,N,A,S,T,X> gpc) {
            File activeFile;
            try {

                String fileName = getFileName(input, gpc);
                activeFile = (fileName != null ? new File(fileName) : new File("."));
                if (activeFile.isFile() || !activeFile.exists()) {
                        File parentFile = activeFile.getAbsoluteFile().getParentFile();
                        activeFile = (parentFile != null ? parentFile : new File("."));
                }

            } catch (Throwable t) {
            	activeFile = new File(".");
            }
            return activeFile;
    }

	/**
	 * Fills lastModified and dir only when fileName is set and the path exists; otherwise the
	 * holder is left unchanged. dir is the parent for a file and the absolute path for a
	 * directory, and the timestamp is formatted with BWUtils.DATE_FORMAT.
	 */
	public static void updateFileInfo(FileInfo info) {
		if (info.fileName != null) {
			File file = new File(info.fileName);
			if (file.exists()) {
				Date date = new Date(file.lastModified());
				info.lastModified = BWUtils.DATE_FORMAT.format(date);
				if (file.isFile()) {
					info.dir = file.getParent(); 
				} else {
					info.dir = file.getAbsolutePath();
				}
			}
		}
	}

	/**
	 * target must be non-null, because new File(null) throws NullPointerException. Read and List
	 * operations get no action.
	 */
	public static void preprocessFileOperationInfo(FileOperationInfo info) {
		String op = info.operation;
		File target = new File(info.target.fileName);
		// Whether the target exists before the write decides the event: an existing target is
		// modified, and a missing one is created.
		if (op.equals(CREATE_OP) || op.equals(WRITE_OP) || op.equals(COPY_OP)) {

			if (target.exists()) {
				info.target.action = MODIFY_ACTION;
			} else {
				info.target.action = CREATE_ACTION;
			}
		} else if (op.equals(REMOVE_OP)) {

			// Details are read now, because the file is gone once the remove runs.
			info.target.action = REMOVE_ACTION; 
			BWFileUtils.updateFileInfo(info.target);

		} else if (op.equals(RENAME_OP)) {
			File from = new File(info.from.fileName);
			// A rename takes the source's name away, so the source is reported as removed and its
			// details are read before it moves.
			info.from.action = REMOVE_ACTION;
			// The target's action follows whether the target exists before the rename.
			if (target.exists()) {
				info.target.action = MODIFY_ACTION;
			} else {
				info.target.action = CREATE_ACTION;
			}
			BWFileUtils.updateFileInfo(info.from);
		}
	}
	/**
	 * Runs after the file action, so that a file just created, written, copied or renamed is
	 * recorded with its new timestamp and directory. Remove is skipped because nothing is left to
	 * read.
	 */
	public static void postprocessFileOperationInfo(FileOperationInfo info) {
		String op = info.operation;		
		if (op.equals(CREATE_OP) || op.equals(WRITE_OP) || op.equals(COPY_OP)) {
			BWFileUtils.updateFileInfo(info.target);
		} else if (op.equals(RENAME_OP)) {
			BWFileUtils.updateFileInfo(info.target);
		}
	}
	
    /**
     * Flattens a path into one token: colons are dropped, backslashes become slashes, then slashes
     * become underscores, so C:\data\in gives C_data_in. Backslashes must be turned into slashes
     * first so that both separators end up as underscores.
     */
    public static String getServiceName(String dirName) {
        dirName = dirName.replace(":", "").replace('\\', '/').replace('/', '_');
        return dirName;
    }

    
}
