/*
 * Starts the admin tool from the command line. It checks the argument count and points the admin
 * session at the naming context when a fifth argument is given. It then logs in, shows the version
 * dialog for the newest version of the named template, and logs out once setVisible returns. A
 * short argument list ends the process with status 2, a ModelException along that path ends it
 * with 1, and otherwise it ends with 0.
 */
package com.belnonex.iflow.apps.admin;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.PlanVersionHistoryElement;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import javax.swing.JFrame;

/**
 * The admin application's start: logs an admin session in, finds the named template and opens
 * its version dialog with the option asked for.
 * Arguments: user password template create|state [host:port/name]
 */
public class AdminTool
{
    public static void main(String[] args) throws Exception
    {
        if (args.length < 4)
        {
            System.err.println("usage: AdminTool user password template create|state [host:port/name]");
            System.exit(2);
        }
        try {
            WFAdminSession session = WFObjectFactory.getWFAdminSession(null);
            if (args.length > 4)
                session.setNamingContext(args[4]);
            session.logIn(args[0], args[1]);
            // Only the exact word "state" picks the state change; "create" or any other word picks
            // version creation.
            int option = args[3].equals("state") ? TemplateVerAndStateDlg.OPTION_CHANGE_STATE
                                                 : TemplateVerAndStateDlg.OPTION_CREATE_VERSION;
            JFrame frame = new JFrame("iflow admin");
            openDialog(frame, session, args[2], option).setVisible(true);
            session.logOut();
        } catch (ModelException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        // Exits explicitly so the Swing threads started for the frame and dialog do not keep the
        // process alive.
        System.exit(0);
    }

    /** The dialog for the newest version of the named template. */
    static TemplateVerAndStateDlg openDialog(JFrame frame, WFAdminSession session, String name, int option)
        throws ModelException
    {
        Log.println(2, "AdminTool.openDialog");
        PlanVersionHistoryElement[] versions = session.getPlanVersionHistory(name);
        // The last element of the history is taken as the newest version; an empty history leaves
        // nothing to open and is reported as a ModelException carrying the template name.
        if (versions.length == 0)
            throw new ModelException(10078, name);
        Plan plan = WFObjectFactory.getPlan(versions[versions.length - 1].getPlanId(), session);
        return new TemplateVerAndStateDlg(frame, plan, option, session);
    }
}
