package mellera;

import java.awt.Desktop;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Line;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import sun.awt.shell.ShellFolder;

/**
 * A draggable desktop icon for one file. A ".lnk" file is replaced by its target, so the icon,
 * tooltip and open action all refer to the target.
 */
public class DesktopShortcut extends Parent
{

    public static float iconScale = 0.9f;
    public static float dimOpacity = 0.3f;
    public static int labelSize = 12;
    public static int lineLength = 18;
    public ImageView iconView;
    public File file;
    public Line hoverLine = new Line();
    private String timestamp = "";

    private void buildLayout()
    {
        StackPane container = new StackPane();
        container.getStyleClass().add("container");
        container.getChildren().addAll(iconView, hoverLine);
        getChildren().add(container);
    }
    private boolean dragging = false;
    DesktopShortcut dragTarget = this;
    Paint paint;
    public DesktopShortcut(File file)
    {
        // The name is lowercased first, so ".LNK" and ".Lnk" also count as links.
        if (file.getName().toLowerCase().endsWith(".lnk"))
        {
            try
            {
                this.file = new File(new WindowsShortcuts.CShellLink(file).getTarget());
            }
            catch (IOException ex)
            {
                Logger.getLogger(DesktopShortcut.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        else
        {
            this.file = file;
        }
        iconView = new ImageView();
        loadIcon();
        // The creation time in milliseconds and a count of the shortcuts made are the identity used
        // by equals and hashCode, so two shortcuts to the same file stay distinct.
        timestamp = Calendar.getInstance().getTimeInMillis() + "-" + MainWindowController.shortcutCounter++;
        iconView.setOnMouseEntered(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                hoverOn();
            }
        });
        iconView.setOnMouseExited(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                hoverOff();
                hoverLine.setStrokeWidth(0);
            }
        });
        iconView.setCursor(Cursor.HAND);
        iconView.setLayoutY(5);


        // The underline runs from x=7 to x=7+lineLength (25 with the default 18) at y=35. A stroke
        // width of 0 keeps it hidden.
        hoverLine.setStartX(7);
        hoverLine.setEndX(lineLength+hoverLine.getStartX());
        hoverLine.setStartY(35);
        hoverLine.setEndY(35);
        hoverLine.setStrokeWidth(0);
        hoverLine.setStroke(Color.web("#00aeff"));

        buildLayout();
         
        setOnMouseDragged(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                
                // Taking the item out of the list and laying out again on each drag event lets the
                // other shortcuts close the gap while this one follows the pointer.
                MelleRa.mainWindow.shortcutItems.remove(dragTarget);
                MelleRa.mainWindow.layoutShortcuts();
                // Pointer position relative to the grandparent's layout origin, minus half the
                // node size, keeps the icon centred under the pointer. For example, sceneY 200,
                // layoutY 50 and height 40 give translateY 130.
                dragTarget.setTranslateY(  event.getSceneY()-
                        dragTarget.getParent().getParent().getLayoutY()
                        - (dragTarget.getBoundsInParent().getHeight() / 2));
                dragTarget.setTranslateX(  event.getSceneX()-dragTarget.getParent().getParent().getLayoutX()
                        - (dragTarget.getBoundsInParent().getWidth() / 2));
                // Marks the gesture as a drag, so the release handler repositions the icon instead
                // of opening the file.
                dragging = true;
            }
        });
        setOnMouseReleased(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                dragTarget.setScaleX(1);
                dragTarget.setScaleY(1);
                if (dragging)
                {
                    dragging = false;
                    double dropX = event.getSceneX()-dragTarget.getParent().getParent().getLayoutX();
                    double dropY = event.getSceneY()-dragTarget.getParent().getParent().getLayoutY();
                    
                    // A drop outside the panel's preferred size removes the shortcut for good.
                    if (dropX < 0 || dropX > MelleRa.mainWindow.SHORTCUTS_PANNEL.getPrefWidth() || dropY < 0 || dropY > MelleRa.mainWindow.SHORTCUTS_PANNEL.getPrefHeight())
                    {
                       MelleRa.mainWindow.shortcutItems.remove(dragTarget);
                        MelleRa.mainWindow.layoutShortcuts();
                        MelleRa.mainWindow.SHORTCUTS_PANNEL.getChildren().remove(dragTarget);
                        dragTarget = null;
                    }
                    else
                    {
                        // It is removed from the list and the panel first, so addShortcutAt does
                        // not add it twice.
                        MelleRa.mainWindow.shortcutItems.remove(dragTarget);
                        MelleRa.mainWindow.layoutShortcuts();
                        MelleRa.mainWindow.SHORTCUTS_PANNEL.getChildren().remove(dragTarget);
                        MelleRa.mainWindow.addShortcutAt(dragTarget, dropX,dropY);
                    }
                    // Saved after either outcome, so the stored list matches what is shown.
                    MelleRa.mainWindow.saveShortcuts();
                }
                else
                {
                    try {
                        // Only a plain click opens the target. A popup-trigger release does
                        // nothing here.
                        if (!event.isPopupTrigger())
                            open();
                    } catch (IOException ex) {
                        Logger.getLogger(DesktopShortcut.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
    }

    /**
     * Shell icons are AWT images, so the icon is written as temp.png in the app data directory and
     * read back as a JavaFX Image. Every shortcut reuses that one file. If the file can't be read,
     * the C:\ drive icon is loaded instead.
     */
    private void loadIcon()
    {
        try
        {
            ShellFolder shellFolder = ShellFolder.getShellFolder(file);
            // A shell with no large icons (other than the Windows one) gives the look and feel's icon.
            Icon icon = shellFolder.getIcon(true) != null ? new ImageIcon(shellFolder.getIcon(true)) : FileSystemView.getFileSystemView().getSystemIcon(file);
            // Create a buffered image with transparency  
            File temp = new File(MelleRa.appDataDirectory.getAbsolutePath() + "\\temp.png");
            // The ARGB buffer keeps the icon's transparency in the PNG.
            BufferedImage bi = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);

            // Draw the image on to the buffered image  
            Graphics2D g2 = bi.createGraphics();
            icon.paintIcon(null, g2, 0, 0);
            g2.dispose();
            ImageIO.write(bi, "png", temp);
            javafx.scene.image.Image sceneImg = new javafx.scene.image.Image("file:" + MelleRa.appDataDirectory.getAbsolutePath() + "\\temp.png");
            iconView.setImage(sceneImg);
            iconView.setScaleX(iconScale);
            iconView.setScaleY(iconScale);
            iconView.setOpacity(dimOpacity);
        }
        catch (FileNotFoundException ex)
        {
            file = new File("C:\\");
            loadIcon();
        }
        catch (IOException ex)
        {
            file = new File("C:\\");
            loadIcon();
        }
        catch (NullPointerException ex)
        {
        }

    }

    public void open() throws IOException
    {
        // For a missing file a message is printed; nothing opens and no sound plays.
        if (file.exists())
        {
            if (Desktop.isDesktopSupported())
            {
                // java.awt.Desktop waits for the GTK lock, which the FX thread holds on Linux: it runs apart.
                final File target = file;
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Desktop.getDesktop().open(target);
                        }
                        catch (IOException ex)
                        {
                            Logger.getLogger(DesktopShortcut.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }, "Open file").start();
                if (MelleRa.settings.soundEffects )
                {
                    MelleRa.soundPlayer.open("resource\\audio\\start.mp3", true);
                    MelleRa.soundPlayer.play();
                }
            }
        }
        else
        {
            System.out.println("File does not exists!");
        }
    }

    /**
     * Restores full opacity and shows the tooltip at this shortcut's vertical offset.
     */
    public void hoverOn()
    {
        
        iconView.setOpacity(1);
        MelleRa.mainWindow.showTooltip(getTranslateY(), file.getName());
        if (MelleRa.settings.soundEffects )
        {
            MelleRa.soundPlayer.open("resource\\audio\\tick.mp3", true);
            MelleRa.soundPlayer.play();
        }
    }

    public void hoverOff()
    {
         // Returns to the dimmed opacity set in loadIcon.
         iconView.setOpacity(dimOpacity);
         MelleRa.mainWindow.hideTooltip();
    }

   
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof DesktopShortcut)
        {
            return this.timestamp.equals(((DesktopShortcut)obj).timestamp);
        }
        return false;
    }
    @Override
    public int hashCode()
    {
        int hash = 7;
        hash = 71 * hash + Objects.hashCode(this.timestamp);
        return hash;
    }

}
