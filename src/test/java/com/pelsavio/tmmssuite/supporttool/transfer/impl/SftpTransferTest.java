package com.pelsavio.tmmssuite.supporttool.transfer.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsavio.tmmssuite.supporttool.diagnostics.ServiceConfig2;
import com.pelsavio.tmmssuite.supporttool.diagnostics.SftpConfig;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;

/** The log upload goes only to a server that shows the configured host key. */
@RunWith(RobolectricTestRunner.class)
public class SftpTransferTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uploadsOnlyToTheServerWithTheKnownHostKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        KeyPair serverKey = generator.generateKeyPair();
        File root = tmp.newFolder("root");
        new File(root, "upload").mkdir();
        SshServer server = SshServer.setUpDefaultServer();
        server.setPort(0);
        server.setKeyPairProvider(KeyPairProvider.wrap(serverKey));
        server.setPasswordAuthenticator((user, password, session) -> "support".equals(user) && "pw".equals(password));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        server.start();
        try {
            File log = tmp.newFile("log.zip");
            Files.write(log.toPath(), "logs".getBytes());
            SftpConfig sftp = new SftpConfig();
            sftp.setIp("127.0.0.1");
            sftp.setPort(server.getPort());
            sftp.setAccount("support");
            sftp.setPassword("pw");
            sftp.setDefaultFolder("upload");
            sftp.setFile(log);
            ServiceConfig2 config = new ServiceConfig2();
            config.setSftpConfig(sftp);
            SftpTransfer transfer = new SftpTransfer();
            transfer.setConfig(config);
            String host = "[127.0.0.1]:" + server.getPort() + " ";

            sftp.setHostKey(host + PublicKeyEntry.toString(generator.generateKeyPair().getPublic()));
            assertFalse(transfer.execute());
            assertFalse(new File(root, "upload/log.zip").exists());

            sftp.setHostKey(host + PublicKeyEntry.toString(serverKey.getPublic()));
            assertTrue(transfer.execute());
            assertEquals("logs", new String(Files.readAllBytes(new File(root, "upload/log.zip").toPath())));
        } finally {
            server.stop(true);
        }
    }
}
