/*
 * Serves a workflow task's attachment to the browser, or sends the user on to the check-in page.
 * doGet takes the task from the taskId parameter and the workflow session from the HTTP session
 * attribute "ModelsessionID". It finds the stored file name among the process instance's
 * attachments with getAttachmentFileName. For any AttachOption other than CheckIn, it checks the
 * file out through the repository built by getDocRepository into the web application's
 * "attachments" folder, then copies it to the response. doPost goes through the same path, and
 * init must run first because it sets the servlet context.
 */
package com.belnonex.iflow.jsp.servlet;

import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DocumentServlet extends HttpServlet
{
	/**
	 * Set in init and read by doGet through getRealPath to find the local attachments folder.
	 */
	ServletContext application = null;
	public void init (ServletConfig config) throws ServletException
	{
		super.init(config);
		application = config.getServletContext();
	}
	
	public void doPost (HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException 
    	{
		doGet( request, response );
		
    	}
    
    	public void doGet(HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException 
    	{
		
		// Declared before the try so the catch can still put them into the error page; url stays
		// "" if the failure comes before it is built.
		String documentName = "";
		String url = "";
		try
		{
			request.setCharacterEncoding("UTF-8");
			
			HttpSession session = request.getSession(true);
			
			WFSession wfSession = (WFSession) session.getAttribute("ModelsessionID");
			
			// A separator is added only when the real path lacks one, so "/srv/app/" and
			// "/srv/app" both give "/srv/app/attachments" on Unix.
			String documentRoot = application.getRealPath("/").trim();
			if (documentRoot.endsWith(java.io.File.separator))
			{
				documentRoot = documentRoot + "attachments" ;
			}
			else
			{
				documentRoot = documentRoot+ java.io.File.separator + "attachments";
			}	
			
			// A missing or non-numeric taskId throws here, and the catch below handles it.
			long taskId = Long.parseLong(request.getParameter ("taskId"));
			WorkItem task = WFObjectFactory.getWorkItem(taskId,wfSession);
			documentName = request.getParameter("documentName");
			String strFilename = getAttachmentFileName(task, documentName);
			
			String formName = request.getParameter ("Forms");
			String paramStr = "";
		    
			 // Forms is carried back in the return link, so taskId 42 with Forms=X gives
			 // "../jsp/WorkItem.jsp?taskId=42&Forms=X".
			 if (formName ==  null) 
			 {
		    		formName = "";
		    	}
		    	else
		    	{
			 	paramStr = "&Forms="+ formName;
			 }
			url = "../jsp/WorkItem.jsp?taskId=" + taskId+paramStr;
			
			String option = request.getParameter("AttachOption");
			
			// The match is case-insensitive; every other value downloads the file, and only "Edit"
			// asks checkOut for an editable copy.
			if (!option.equalsIgnoreCase("CheckIn"))
			{
				boolean bEdit = false;
				if (option.equalsIgnoreCase("Edit"))
					bEdit = true;
			    
			    // Check the document out into the local attachments folder, then stream it to the browser.
			    String clientPath = documentRoot + File.separator + strFilename;		
				String attachFolder = getAttachmentFolder(wfSession);
				
			    // The folder and the file name are joined as they are, with no separator added
			    // between them.
			    String documentPathOnServer = attachFolder+strFilename;

			    File clientFile = new File(clientPath);
			    String pwd = (String)session.getAttribute("password");
			    DocRepository docRepository = getDocRepository(documentRoot, wfSession, pwd);
			    
			    docRepository.checkOut(documentPathOnServer, clientFile, bEdit);

			    OutputStream os = response.getOutputStream();
			    response.setContentType("application/octet-stream"); 
			    response.setHeader("Content-Disposition","attachment; filename=\"" + strFilename + "\"");
			    // This is the same path as clientPath, the file that checkOut just wrote.
			    FileInputStream fileInputStream = new FileInputStream(documentRoot + File.separator + strFilename); 
			    byte[] bytes = new byte[8192];
			    int read;
			    // read returns how many bytes it filled, so only that many are written from the 8
			    // KB buffer. Both streams are closed even when the client aborts the download.
			    try
			    {
			        while((read = fileInputStream.read(bytes)) != -1) 
			        {
			           os.write(bytes, 0, read);
			        }
			    }
			    finally
			    {
			        fileInputStream.close();
			        os.close();
			    }

			 
			}
			else
			{
					// A null documentName is encoded as an empty value.
					String chkURL = "../jsp/CheckIn.jsp?taskId=" + taskId + "&documentName="+URLEncoder.encode(documentName == null ? "" : documentName, "UTF-8");
			
					// Forms is added only when it is non-blank, and a null Forms was already
					// turned into "" above.
					if ( formName != null && formName.trim().length() > 0)
					{
						response.sendRedirect (response.encodeRedirectURL (chkURL +"&Forms="+URLEncoder.encode(formName, "UTF-8")));
					}
					else
					{
						response.sendRedirect (response.encodeRedirectURL (chkURL));
					}
			}
                } catch( Exception ex ){
				// Every failure, the redirect branch included, ends on Error.jsp. The name and the
				// failure's text are escaped because they are placed into markup beside a <br> tag.
				request.setAttribute( "message", "The attachment '" + escapeHtml(documentName) +"' could not be checked out <br>" + escapeHtml(ex.getMessage()));
				// Error.jsp offers this WorkItem link back, or "" if the failure came before it
				// was built.
				request.setAttribute( "nextPage", url );
				request.setAttribute( "nextLink", "Back to WorkList" );
				request.getRequestDispatcher( "../jsp/Error.jsp" ).forward( request, response );
		}
	    
		
    	}

    /**
     * Replaces the five HTML-special characters with entities, so "a<b" becomes "a&lt;b". A null
     * input returns null.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        // The length only sets the starting capacity, and the buffer grows as entities are added.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Get the attachment folder
     */
    public String getAttachmentFolder(WFSession wfSession) throws Exception {

        // Returns the first comma-separated entry of the DMSRoot server option, so "A,B" gives
        // "A", and null when the option is unset; a value made only of commas makes nextToken
        // throw.
        String folder = null;
        // get the DMSRoot option
        String dmsRoot = wfSession.getServerOption("DMSRoot");
        // if dmsRoot is not null, we just return the 1st substring in dmsRoot
        if (dmsRoot != null) {
            StringTokenizer st = new StringTokenizer(dmsRoot, ",");
            folder = st.nextToken();
        }
        return folder;
    }
 

  public DocRepository getDocRepository(String documentRoot, WFSession wfSession,String password) 
	throws Exception 
     {
        // Falls back to the JVM's user.home when documentRoot is null or empty, though doGet
        // always passes a path ending in "attachments".
        String docRoot = null;

        // get the document root
        if (documentRoot != null && documentRoot.length() > 0) {
            docRoot = documentRoot;
        } else {
            docRoot = System.getProperty("user.home"); // variable in jvm
        }
        DMS dms = WFObjectFactory.getDMS(wfSession,
                wfSession.getUserName(), password);
        return WFObjectFactory.getDocRepository(dms, docRoot);
    }

  /**
   * Scans every attachment of the task's process instance for an exact, case-sensitive name match,
   * and a later match overwrites an earlier one. The result is the part of the path after the last
   * platform separator, or after the last backslash if that is absent. So "/store/a/report.doc"
   * gives "report.doc" on Unix, and a path with no separator comes back whole because the index -1
   * plus one is 0. When no name matches, the result is "".
   */
  public String getAttachmentFileName(WorkItem wi, String strTitle) throws Exception{

    String strFilename = "";
    ProcessInstance pi = wi.getProcessInstance();

  	AttachmentRef[] arAttach = pi.getAttachments();
  	int nSize = arAttach.length;
  	for (int i=0; i<nSize; i++){
  		AttachmentRef ar = arAttach[i];

  		if (strTitle.equals(ar.getName())){
  			String strPath = ar.getPath();
  			int nIndex = strPath.lastIndexOf(File.separator);
  			if (nIndex == -1)
  				nIndex = strPath.lastIndexOf("\\");
  			strFilename = strPath.substring(nIndex + 1, strPath.length());
  		}
  	}

  	return strFilename;
  }

}
