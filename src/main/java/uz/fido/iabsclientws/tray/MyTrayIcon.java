/*
 * Puts a system-tray icon with a popup menu that pauses, restarts, describes and exits the Spring
 * application. The constructor runs when Spring creates this component and adds the icon only if
 * the tray does not already hold a MyTrayIcon, so re-creating the context on restart adds no
 * second icon. The menu listeners toggle each other's enabled state: only START is available while
 * paused, and PAUSE and EXIT while running. They also swap the on and off images and tooltips to
 * match. Images are loaded from an images folder under the project path each time one is needed.
 */
package uz.fido.iabsclientws.tray;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.stereotype.Component;

import uz.fido.iabsclientws.IabsClientWsApplication;
import uz.fido.iabsclientws.util.Util;

@Component
public class MyTrayIcon extends TrayIcon {
    private static final Logger logger = LoggerFactory.getLogger(MyTrayIcon.class);

    private static final String IMAGE_PATH_ON = "logo_on.png";
    private static final String IMAGE_PATH_OFF = "logo_off.png";
    private static final String TOOLTIP_ON = "iABS7-Client-v2.0.0 is Running";
    private static final String TOOLTIP_OFF = "iABS7-Client-v2.0.0 is Paused";
    /**
     * Shared menu instance, filled once by setup.
     */
    private PopupMenu popup = new PopupMenu();
    final SystemTray tray = SystemTray.getSystemTray();

    public MyTrayIcon() {
        super(createImage(IMAGE_PATH_ON, TOOLTIP_ON), TOOLTIP_ON);

        if (tray == null) {
            logger.info("::::TRAY is NULL!");
            return;
        }

        // An existing MyTrayIcon means an earlier instance already installed the icon and its
        // menu, so this instance stays detached.
        TrayIcon[] trayIcons = tray.getTrayIcons();

        boolean hasMyTray = false;
        if (trayIcons.length != 0)
            for (TrayIcon trayIcon : trayIcons)
                if (trayIcon instanceof MyTrayIcon)
                    hasMyTray = true;
        if (hasMyTray)
            return;

        try {
            setup();
        } catch (AWTException e) {
            // The AWTException comes from tray.add, and in that case the icon is simply not shown.
            logger.error(":::setup: " + Util.stackTrace(e));
        }
    }

    private void setup() throws AWTException {

        MenuItem startItem = new MenuItem("START iABS7-Client");
        MenuItem stopItem = new MenuItem("PAUSE iABS7-Client");
        MenuItem version = new MenuItem("INFO");
        MenuItem exit = new MenuItem("EXIT");

        // START runs the application's main method again with its saved arguments to bring up a
        // new context, then restores the running image and tooltip.
        startItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                IabsClientWsApplication.main(IabsClientWsApplication.arguments);
                setImage(createImage(IMAGE_PATH_ON, TOOLTIP_ON));
                setToolTip(TOOLTIP_ON);
                startItem.setEnabled(false);
                stopItem.setEnabled(true);
                exit.setEnabled(true);
            }
        });
        popup.add(startItem);
        // Disabled at first because the application is already running when the icon is installed.
        startItem.setEnabled(false);

        popup.add(stopItem);
        stopItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int exitCode = 0;
                ExitCodeGenerator exitCodeGenerator = new ExitCodeGenerator() {
                    public int getExitCode() {
                        return exitCode;
                    }
                };

                // Closes the application context with exit code 0. The JVM and this tray icon keep
                // running, which is why START can bring the application back.
                SpringApplication.exit(IabsClientWsApplication.context, exitCodeGenerator);

                setImage(createImage(IMAGE_PATH_OFF, TOOLTIP_OFF));
                setToolTip(TOOLTIP_OFF);
                startItem.setEnabled(true);
                stopItem.setEnabled(false);
                // EXIT is disabled while paused.
                exit.setEnabled(false);
            }
        });

        popup.add(version);
        version.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String html = "<html><body width='%1s'>" +
                        "<h1>iABS7-Client</h1>" +
                        "<p><b>Version:</b> iABS7-Client-v2.0.0" +
                        "<p><b>Developed by:</b> Example Software Ltd." +
                        "<p><b>Contact:</b> info@vendor.example";
                int w = 185;
                // The width of 185 fills the %1s placeholder in the body tag, which sets the
                // dialog's text width.
                JOptionPane.showMessageDialog(null, String.format(html, w, w), "iABS7-Client-v2.0.0 info", JOptionPane.INFORMATION_MESSAGE, createIcon(IMAGE_PATH_ON, TOOLTIP_ON));
            }
        });

        popup.add(exit);
        exit.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // If exiting fails, the dialog shows the exception message through the %2$s
                    // placeholder, with the same width for %1s.
                    Util.exitApp();
                } catch (Exception ex){
                    logger.error(":::exitApp:"+Util.stackTrace(ex));
                    String html = "<html><body width='%1s'>" +
                            "<h1>iABS7-Client</h1>" +
                            "<p>cannot exit app due to %2$s" +
                            "<p>contact to your admin";
                    int w = 185;
                    JOptionPane.showMessageDialog(null, String.format(html, w, ex.getMessage()), "iABS7-Client-v2.0.0 info", JOptionPane.ERROR_MESSAGE, createIcon(IMAGE_PATH_ON, TOOLTIP_ON));
                }
            }
        });

        // The menu is attached before tray.add, so it is in place as soon as the icon appears.
        setPopupMenu(popup);

        tray.add(this);
    }

    /**
     * Builds the path from the project path, the images folder and the file name. Returns null if
     * building the URL throws an IOException.
     */
    protected static Image createImage(String path, String description) {

        String filename = null;

        try {
            filename = Util.getProjectPath()+ File.separator+"images"+File.separator+path;

            URL imageURL = new File(filename).toURI().toURL();

            if (imageURL == null) {
                logger.info("::::Failed Creating Image. Resource not found:!" + path);
                return null;
            } else {
                return (new ImageIcon(imageURL, description)).getImage();
            }
        } catch (IOException e) {
            logger.error(":::createImage: " + Util.stackTrace(e));
            return null;
        }
    }

    /**
     * Follows the same path rules as createImage but returns the ImageIcon itself, for use as a
     * dialog icon.
     */
    protected static Icon createIcon(String path, String description) {

        String filename = null;

        try {
            filename = Util.getProjectPath()+ File.separator+"images"+File.separator+path;

            URL imageURL = new File(filename).toURI().toURL();
            if (imageURL == null) {
                logger.info("::::Failed Creating Image. Resource not found:!" + path);
                return null;
            } else {
                return (new ImageIcon(imageURL, description));
            }
        } catch (IOException e) {
            logger.error(":::createIcon: " + Util.stackTrace(e));
            return null;
        }
    }
}
