package mellera;

import com.stackoverphloo.hddmeter.HDDMeter;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;

import javax.swing.filechooser.FileSystemView;

/**
 * Shows one HDDMeter per drive that reports nonzero total space, and keeps that set in step with
 * drives appearing and disappearing.
 */
public class DriveMonitorController implements Initializable
{

    @FXML AnchorPane ANCHOR_PANE;
    @FXML FlowPane FLOW_PANE;
    private boolean busy = false;
    private int refreshDelay = 500;

    ArrayList<HDDMeter> meters = new  ArrayList<HDDMeter> ();
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
    }
    void startMonitoring()
    {
        
        // While a start or stop pass is running, further calls are ignored.
        if (busy)
        {
            return;
        }
       
       // Runs before the layout call, so the window size uses the current meter count.
       scanDrives();
        // 0 selects the vertical (compact) layout
        if (MelleRa.settings.hddLayout == 0)
        {
            // Compact layout is 180 wide by 90 per meter, so 3 drives give 180x270. Wide layout
            // gives 540x90 instead.
            setCompactLayout();
        }
            
        else
            setWideLayout();
         new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                busy = true;
                
                // Meters start one at a time, 500 ms apart. The sleep runs on this background
                // thread, while each start runs on the FX thread.
                for (final HDDMeter meter : meters)
                {
                    try 
                    { 
                        Platform.runLater(
                                new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try {
                                    meter.startMonitoring();
                                } catch (Exception ex) {
                                    Logger.getLogger(DriveMonitorController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        });
                    } catch (Exception ex) {
                        Logger.getLogger(DriveMonitorController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    MainWindowController.sleepMillis(refreshDelay);
                }
                busy = false;
            }
        }).start();
       
    }
    void stopMonitoring()
    {
        if (busy)
        {
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                busy = true;
                for (final HDDMeter meter : meters)
                {
                    try {
                        Platform.runLater(
                                new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try {
                                    
                                    meter.stoptMonitoring();
                                    
                                } catch (Exception ex) {
                                    Logger.getLogger(DriveMonitorController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        });
                    } catch (Exception ex) {
                        Logger.getLogger(DriveMonitorController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    MainWindowController.sleepMillis(refreshDelay);
                }
                busy = false;
            }
        }).start();
         
    }

    private void scanDrives()
    {
        // Clears the meters and pane from any earlier scan before rebuilding them.
        meters.removeAll(meters);
         FLOW_PANE.getChildren().removeAll(FLOW_PANE.getChildren());
        File[] roots = File.listRoots();
        FileSystemView fsv = FileSystemView.getFileSystemView();
        for (int index = 0; index < roots.length; index++)
        {
            // Floppy drives and roots reporting zero total space get no meter.
            if (!fsv.isFloppyDrive(roots[index]))
            {
                if (roots[index].getTotalSpace() > 0)
                {
                    HDDMeter meter = new HDDMeter();
                    meter.setRoot(roots[index]);
                    meters.add(meter);
                    FLOW_PANE.getChildren().add(meter);
                    meter.setVisible(false);
                }
            }
        }
        // After 10 s, and then every 10 s while hddMonitoring is true, the current roots are
        // compared with the meters.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                MainWindowController.sleepMillis(10000);
                while(MelleRa.hddMonitoring)
                {
                    MainWindowController.sleepMillis(10000);
                    File[] roots = File.listRoots();
                    ArrayList<HDDMeter> rootsArray = new ArrayList<HDDMeter>();
                    for (File root : roots)
                    {
                        HDDMeter temp = new HDDMeter();
                        temp.setRoot(root);
                        rootsArray.add(temp);
                    }
                    for (final HDDMeter meter : rootsArray)
                    {
                        // Uses HDDMeter equality to match roots. The list is updated on this
                        // thread, and the pane is updated on the FX thread.
                        if (!meters.contains(meter) && meter.getRoot().getTotalSpace() > 0)
                        {
                             meters.add(meter);
                             Platform.runLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    FLOW_PANE.getChildren().add(meter);
                                    try {
                                        if (meter != null)
                                        {
                                            meter.startMonitoring();
                                        }
                                    } catch (Exception ex) {
                                        Logger.getLogger(DriveMonitorController.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                            });
                        }
                    }
                    for (int index = 0; index < meters.size(); index++)
                    {
                        if (!rootsArray.contains(meters.get(index)))
                        {
                            // A vanished drive's meter is stopped, and after 5 s it is removed
                            // from the pane.
                            final HDDMeter vanishedMeter = meters.get(index);
                            meters.remove(meters.get(index));
                            vanishedMeter.stoptMonitoring();
                            MainWindowController.sleepMillis(5000);
                            Platform.runLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    FLOW_PANE.getChildren().remove(vanishedMeter);
                                }
                            });
                        }
                    }
                }
            }
        }, "Add remove drives monitor").start();
    }
    public void setCompactLayout()
    {
         MelleRa.mainWindow.hddWidgetStage.setWidth(180);
        MelleRa.mainWindow.hddWidgetStage.setHeight(90*meters.size());  
    }
    public void setWideLayout()
    {
        MelleRa.mainWindow.hddWidgetStage.setWidth(180*meters.size());
        MelleRa.mainWindow.hddWidgetStage.setHeight(90);  
    }
  
    
}
