package com.belnonex.iflow.model.wfadapter;

import com.belnonex.iflow.model.util.DMSException;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.DMS;

import java.io.File;
import java.nio.file.Files;

/**
 * Checks documents out of the server's DMS into local files, into its root folder when no file is
 * given, and checks local files in.
 */
public class DocRepository
{
    private final DMS dms;
    private final File root;

    public DocRepository(DMS dms, String root)
    {
        this.dms = dms;
        this.root = new File(root);
    }

    public DMS getDMS()
    {
        return dms;
    }

    /** Writes the server document to local; edit makes the copy writable, else read-only. */
    public File checkOut(String serverPath, File local, boolean edit) throws DMSException
    {
        Log.println(2, "DocRepository.checkOut");
        try
        {
            byte[] content = dms.getDocument(serverPath);
            if (local.getParentFile() != null)
                local.getParentFile().mkdirs();
            local.setWritable(true);
            Files.write(local.toPath(), content);
            local.setWritable(edit);
            return local;
        }
        catch (DMSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new DMSException(e);
        }
    }

    /** Checks out into the root folder under the document's file name. */
    public File checkOut(String serverPath, boolean edit) throws DMSException
    {
        String name = serverPath.substring(Math.max(serverPath.lastIndexOf('/'), serverPath.lastIndexOf('\\')) + 1);
        return checkOut(serverPath, new File(root, name), edit);
    }

    public void checkIn(File local, String serverPath) throws DMSException
    {
        Log.println(2, "DocRepository.checkIn");
        try
        {
            dms.putDocument(serverPath, Files.readAllBytes(local.toPath()));
        }
        catch (DMSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new DMSException(e);
        }
    }
}
