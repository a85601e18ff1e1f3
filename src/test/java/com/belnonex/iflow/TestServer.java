/*
 * Starts a full workflow server for tests in a fresh temporary folder. It writes a settings file
 * with an H2 database and a document root inside that folder, a free RMI port and three users,
 * then starts the server from that file. Clients connect through namingContext, and extraSettings
 * is appended after the fixed lines.
 */
package com.belnonex.iflow;

import com.belnonex.iflow.server.impl.serverimpl.TWFServer;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;

/** A workflow server started through its own start code on a temporary database and a free port. */
public class TestServer
{
    public TWFServer server;
    public String namingContext;
    public File dir;

    public TestServer(String extraSettings) throws Exception
    {
        dir = Files.createTempDirectory("iflow-test").toFile();
        int port;
        // Binding to port 0 lets the system pick a free port. The socket closes before the server
        // starts, so the server can bind that port itself.
        try (ServerSocket s = new ServerSocket(0))
        {
            port = s.getLocalPort();
        }
        // Forward slashes keep the path usable inside the JDBC URL and in a properties file, where
        // a backslash is read as an escape.
        String path = dir.getAbsolutePath().replace('\\', '/');
        File settings = new File(dir, "server.properties");
        try (FileWriter w = new FileWriter(settings))
        {
            // The tests log in as admin/admin and alice/alice, so each user.name value serves as
            // that user's password, and admins=admin makes admin the administrator.
            w.write("ServerName=t\nRMIPort=" + port + "\nJdbcUrl=jdbc:h2:" + path + "/db\nDMSRoot=" + path + "/dms/\n"
                + "TWFServerAcceptRequired=true\nTWFServerProactiveNotification=true\n"
                + "TWFServerNotificationDispatcherThreads=1\nuser.admin=admin\nuser.alice=alice\nuser.bob=bob\n"
                + "admins=admin\n" + extraSettings);
        }
        server = TWFServer.start(settings.getAbsolutePath());
        namingContext = "localhost:" + port;
    }
}
