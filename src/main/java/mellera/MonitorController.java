/*
 * Drives a system-monitor panel. It builds a line chart with one series per line of CPU.vbs
 * output. Two background loops run the CPU.vbs and RAM.vbs scripts through cscript and put the
 * parsed readings into the shared MelleRa.cpuReadings and MelleRa.ramReadings maps. Those values
 * then reach the chart and the round meter on the JavaFX thread through Platform.runLater. It also
 * wires the chart toggle button, the two confirm buttons that speak a prompt and then run the
 * Windows shutdown command, and the meter's threshold warnings, which are spoken through
 * MelleRa.speakQueued. Both loops run while MelleRa.cpuMonitoring is true.
 */
package mellera;

import com.stackoverphloo.circlebutton.CircleButton;
import com.stackoverphloo.confirmbutton.ConfirmButton;
import com.stackoverphloo.roundCPUMeter.RoundCPUMeter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.ScaleTransition;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.effect.Glow;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

import org.apache.commons.lang.StringUtils;

/**
 * FXML Controller class 
 * 
 */
public class MonitorController implements Initializable {
    
    //
    //components from view
    //
    @FXML
    LineChart Line_Chart;
    @FXML
    Rectangle backGroundRectangle;
    @FXML
    Pane CHART_PANEL;
    @FXML
    public RoundCPUMeter CPU_WIDGET;
    @FXML
    CircleButton OPEN_CHART;
    
    @FXML
    ConfirmButton CONFIRM_RESTART;
    
    @FXML
    ConfirmButton CONFIRM_SHUT_DOWN;
    
    
    //images
    public static final Image lockImage = new Image("mellera/graphics/buttons/lock.png");
    public static final Image restartImage = new Image("mellera/graphics/buttons/restart.png");
    public static final Image shutDownImage = new Image("mellera/graphics/buttons/shutDown.png");
    public static final Image graphImage = new Image("mellera/graphics/buttons/graph.png");
    
    /**
     * One series per line of CPU.vbs output, in output order. Series i is fed from the
     * MelleRa.cpuReadings key PercentProcessorTime plus i. The last series is the one renamed CPU
     * and highlighted.
     */
    final ArrayList<XYChart.Series> coreSeries = new ArrayList<>();
    /**
     * The most points kept per series. Once the first series holds this many, the polling loop
     * also sleeps one second per round.
     */
    final int maxPoints=35;
    /**
     * Count of polling rounds, used as the x value of each new point. Only the polling thread
     * writes it.
     */
    private int sampleIndex=0;
        
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // setupChart must run first. It fills coreSeries, starts CPU polling and sets the meter's
        // manufacturer before the RAM loop starts.
        setupChart();
        startMonitoring();
        //
        //Set images
        //    
        
        OPEN_CHART.setIconImmage(graphImage);
        OPEN_CHART.clickedEvent = new EventHandler<ActionEvent> () {
            public void toggleChart(ActionEvent ignore) {
                 // hideChart parks the panel at translateX -225, so exactly that value means
                 // hidden. Any other value, including one reached mid-animation, is treated as
                 // shown, and the click hides the chart.
                 if (CHART_PANEL.getTranslateX()==-225) {
                     showChart();
                 }
                 else {
                     hideChart();
                 }
            }
             @Override
             public void handle(ActionEvent ignore) {
                 toggleChart(ignore);
             }
         };
        CONFIRM_RESTART.TIMES = 10;
        CONFIRM_RESTART.setIconImmage(restartImage);
        CONFIRM_SHUT_DOWN.TIMES = 10;
        CONFIRM_SHUT_DOWN.setIconImmage(shutDownImage);
        //
        //Monitoring
        //
        CPU_WIDGET.percentCPUTreshold = 95;
        CPU_WIDGET.percentRAMTreshold = 30;
        
        // The performed handler only speaks a prompt. The shutdown itself runs only from the
        // confirmed handler below.
        CONFIRM_SHUT_DOWN.actionPerformedEvent = new EventHandler<ActionEvent>() {

            public void warnShutdown(ActionEvent ignore) {
                MelleRa.speakQueued("Confirm computer shutdown!");
            }
            
            @Override
            public void handle(ActionEvent ignore) {
                warnShutdown(ignore);
            }
        };
        
        CONFIRM_SHUT_DOWN.actionConfirmedEvent = new EventHandler<ActionEvent>(){

            public void confirmShutdown (ActionEvent ignore) {
                MelleRa.speakQueued("Shut down confirmed!");
                try {
                    // shutdown -s powers the machine off. The confirmation is spoken before exec,
                    // and an IOException from exec is only logged.
                    Runtime.getRuntime().exec("C:\\Windows\\System32\\shutdown -s");
                } catch (IOException ex) {
                    Logger.getLogger(MonitorController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            @Override
            public void handle(ActionEvent ignore) {
                confirmShutdown(ignore);
            }         
       };
        
        CONFIRM_RESTART.actionPerformedEvent = new EventHandler<ActionEvent>() {
            
            public void warnReboot(ActionEvent ignore) {
                MelleRa.speakQueued("Confirm computer reboot!");
            }
            
            @Override
            public void handle(ActionEvent ignore) {
                warnReboot(ignore);
            }
        };
        
        CONFIRM_RESTART.actionConfirmedEvent = new EventHandler<ActionEvent>(){

            public void confirmReboot (ActionEvent ignore) {
                MelleRa.speakQueued("Reboot confirmed!");
                try {
                    // -r asks Windows to restart rather than power off. A failure is logged the
                    // same way as for shutdown.
                    Runtime.getRuntime().exec("C:\\Windows\\System32\\shutdown -r");
                } catch (IOException ex) {
                    Logger.getLogger(MonitorController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            @Override
            public void handle(ActionEvent ignore) {
                confirmReboot(ignore);
            }         
       };
        
        // Both threshold handlers are fired by the meter. They only queue speech and change no
        // state here.
        CPU_WIDGET.CPUTresholdReached = new EventHandler<ActionEvent>() {
            
            public void warnCpuThreshold (ActionEvent ignore) {
                 MelleRa.speakQueued("Warning! Processor usage over " + CPU_WIDGET.percentCPUTreshold + " %");
            }
            @Override
            public void handle(ActionEvent ignore) {
                  warnCpuThreshold(ignore);
            }
        };
        
        
        CPU_WIDGET.RAMTresholdReached = new EventHandler<ActionEvent>() {
            
            public void warnRamThreshold (ActionEvent ignore) {
                MelleRa.speakQueued("Warning! Random acces memory usage over " + CPU_WIDGET.percentRAMTreshold + " %.");
            }
            
            @Override
            public void handle(ActionEvent ignore) {
                warnRamThreshold(ignore);
            }
        };
    }
    /**
     * Builds the chart: one series per CPU.vbs output line, with the last renamed CPU. It then
     * starts polling, adds every series to the chart at 0.2 opacity, and highlights the last one.
     */
    public void setupChart () {
        // The loop condition is re-evaluated each pass, so countCpuCores runs the script again on
        // every check. With no output it returns 1, which gives a single series.
        for (int i=0;i<countCpuCores();i++) {
            XYChart.Series core = new XYChart.Series();
            core.setName("Core "+(i+1));
            coreSeries.add(core);
        }
        // The last series is renamed CPU. The style listener matches on that name, and polling
        // feeds this series' value to the meter. With five output lines, the fifth series becomes
        // CPU.
        coreSeries.get(coreSeries.size()-1).setName("CPU");
        // String.valueOf turns a missing cache entry into the text null, so an absent Processor
        // entry selects 0. Any value containing amd in any letter case selects 1.
        if (String.valueOf(MelleRa.cityCache.get("Processor")).toLowerCase().contains("amd")) CPU_WIDGET.setCPUmanufacture((short) 1);
        else CPU_WIDGET.setCPUmanufacture ((short) 0);
        ObservableList<XYChart.Series<Number, Number>> series =
        Line_Chart.getData();
        // On each change to the chart's series list, a data listener is attached to every series
        // then in the list. On later data changes, that listener colours the nodes with style
        // class seriesN of a series whose name contains CPU, but only while their inline style is
        // empty.
        series.addListener(new ListChangeListener<XYChart.Series<Number, Number>>() {
            @Override
            public void onChanged(
                javafx.collections.ListChangeListener.Change<? extends XYChart.Series<Number, Number>> c) {
                ObservableList<? extends XYChart.Series<Number, Number>> list = c.getList();
                for (final XYChart.Series<Number, Number> serie : list) {
                    serie.getData().addListener(new ListChangeListener<XYChart.Data<Number, Number>>() {
                        @Override
                        public void onChanged(
                                javafx.collections.ListChangeListener.Change<? extends XYChart.Data<Number, Number>> ignore) {
                            int index = series.indexOf(serie);
                            final Set<Node> nodes = Line_Chart.lookupAll(".series"+index);
                            boolean isStyleSet = false;
                            for (final Node n : nodes) {
                                if ((StringUtils.isEmpty(n.getStyle()))
                                        && serie.getName().contains("CPU")){
                                    final String css = "-fx-stroke: %s; -fx-background-color: %s, white; ";
                                    String color = "#1f93ff";
                                    n.setStyle(String.format(css, color, color));
                                    isStyleSet = true;
                                }
                            }
                            // The data listener removes itself only when it set no style and the
                            // lookup found more than one node. The single & evaluates both sides
                            // but gives the same result as && here.
                            if (!isStyleSet & nodes.size() > 1)
                                serie.getData().removeListener(this);
                        }
                    });
                }
            }
        });
        
        
        // Polling starts before the series are in the chart. Its points are added inside
        // Platform.runLater, so they land on the JavaFX thread.
        startCpuPolling();        
        for (XYChart.Series CPUSerie : coreSeries) {
            Line_Chart.getData().addAll(CPUSerie);
            // A series gets its node only once it is in the chart, so the opacity is set after
            // addAll.
            CPUSerie.getNode().setOpacity(0.2);
        }
        // Every branch, checked case by case, styles the last series: 17 uses index 16, 9 uses 8,
        // 5 uses 4, 3 uses 2. The default uses size minus 1, so 7 series would highlight index 6.
        switch (coreSeries.size()) {
            
            case 17: {
                coreSeries.get(16).getNode().setOpacity(1);
                coreSeries.get(16).getNode().setStyle("-fx-stroke-width: 2px;\n"+
                                                       " -fx-stroke: #1f93ff;");
                coreSeries.get(16).getNode().setEffect(new Glow(0.7));
                break;
            }
            case 9: {
                coreSeries.get(8).getNode().setOpacity(1);
                coreSeries.get(8).getNode().setStyle("-fx-stroke-width: 2px;\n"+
                                                      " -fx-stroke: #1f93ff;");
                coreSeries.get(8).getNode().setEffect(new Glow(0.7));
                break;
            }
                case 5: {
                    coreSeries.get(4).getNode().setOpacity(1);
                    coreSeries.get(4).getNode().setStyle("-fx-stroke-width: 2px;\n"+
                                                          " -fx-stroke: #1f93ff;");
                    coreSeries.get(4).getNode().setEffect(new Glow(0.7));
                    break;
                }
                case 3: {
                    coreSeries.get(2).getNode().setOpacity(1);
                    coreSeries.get(2).getNode().setStyle("-fx-stroke-width: 2px;\n"+
                                                          " -fx-stroke: #1f93ff;");
                    coreSeries.get(2).getNode().setEffect(new Glow(0.7));
                    break;
                }
                case 1:
                default: {
                    coreSeries.get(coreSeries.size()-1).getNode().setOpacity(1);
                    coreSeries.get(coreSeries.size()-1).getNode().setStyle("-fx-stroke-width: 2px;\n"+
                                                          " -fx-stroke: #1f93ff;\n "
                                                   );
                    coreSeries.get(coreSeries.size()-1).getNode().setEffect(new Glow(0.7));
                }
        }
       
    }
    /**
     * Spins the meter ring 6 times. It then starts a thread that re-reads RAM every 2 seconds
     * while MelleRa.cpuMonitoring is true and pushes the used percentage to the meter on the
     * JavaFX thread.
     */
    public void startMonitoring() {
        CPU_WIDGET.rotateRingXTimes(6);
        new Thread(new Runnable() {
            @Override
            public void run() {
                DecimalFormat df = new DecimalFormat("#0.0");
                while (MelleRa.cpuMonitoring){
                    readRamInfo();
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the update until both keys have been parsed at least once,
                                // for example when RAM.vbs failed or printed nothing.
                                if (!MelleRa.ramReadings.containsKey("Free_RAM") || !MelleRa.ramReadings.containsKey("Total_RAM")) return;
                                double free = (double) MelleRa.ramReadings.get("Free_RAM");
                                double total = (double) MelleRa.ramReadings.get("Total_RAM");
                                // Used percent is 100 minus free percent: free 2048 of total 8192
                                // is 25 percent free, so the meter shows 75. A total of 0 gives a
                                // non-finite double rather than an exception.
                                double freePercent = (free*100)/total;
                                CPU_WIDGET.setPercentageRAM(100-freePercent);
                            }
                    });
                    MainWindowController.sleepMillis(2000);
                }
            }
}).start();
    }
    
    /**
     * Runs RAM.vbs from the working directory through cscript and reads all of its standard
     * output. Each Key: value line is stored as a double in MelleRa.ramReadings, overwriting the
     * earlier reading for the same key.
     */
    public void readRamInfo() {
        String result = "";
        try {
                File file = new File("RAM.vbs");
                Process p = Runtime.getRuntime().exec("cscript //NoLogo " + file.getPath());
                BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                while ((line = input.readLine()) != null) {
                    result += line+"\n";
                }
                input.close();
            } catch (Exception e ) {
            e.printStackTrace();
        }
        // Decimal commas become dots so Double.parseDouble accepts them, e.g. 2048,5 is read as
        // 2048.5. A value that is still not a number throws NumberFormatException out of the
        // method, because the parsing is outside the try.
        result = result.replace(",",".");
        String[] info = result.trim().split("\n");
        
        for (int i=0;i<info.length;i++) {
            String[] data = info[i].split(": ");
            // Lines without the colon-space separator are skipped. Anything after a second
            // separator is ignored, since only the second part is parsed.
            if (data.length >= 2)
                MelleRa.ramReadings.put(data[0], Double.parseDouble(data[1]));
        }
        
    }
    /**
     * Runs CPU.vbs the same way. Each Key: value line is stored as an integer in
     * MelleRa.cpuReadings under the key joined with the line's index.
     */
    public void readCpuInfo() {
        String result = "";
        try {
                File file = new File("CPU.vbs");
                Process p = Runtime.getRuntime().exec("cscript //NoLogo " + file.getPath());
                BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                while ((line = input.readLine()) != null) {
                    result += line+"\n";
                }
                input.close();
            } catch (Exception e ) {
            e.printStackTrace();
        }
        
        String[] info = result.trim().split("\n");
        for (int i=0;i<info.length;i++) {
            String[] data = info[i].split(": ");
            if (data.length >= 2)
                MelleRa.cpuReadings.put(data[0]+""+i, Integer.parseInt(data[1]));
        }
    }
    /**
     * Counts cores as the number of lines CPU.vbs prints after trimming. With no output, splitting
     * the empty string still yields one element, so the smallest result is 1.
     */
    public int countCpuCores() {
        String result = "";
        try {
                File file = new File("CPU.vbs");
                Process p = Runtime.getRuntime().exec("cscript //NoLogo " + file.getPath());
                BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                while ((line = input.readLine()) != null) {
                    result += line+"\n";
                }
                input.close();
            } catch (Exception e ) {
            e.printStackTrace();
        }
        
        String[] info = result.trim().split("\n");
        return info.length;
    }
    /**
     * Starts a thread that, while MelleRa.cpuMonitoring is true, re-runs CPU.vbs and appends one
     * point per series on the JavaFX thread. Each series is trimmed to maxPoints.
     */
    public void startCpuPolling() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (MelleRa.cpuMonitoring) {
                    readCpuInfo();
                    // The round number is copied before queuing because sampleIndex is incremented
                    // right after, possibly before the queued update runs.
                    final int sample = sampleIndex;
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            for (int i=0;i<coreSeries.size();i++){
                                // The x value is the round number as a string. A missing reading
                                // adds a point whose y value is null.
                                coreSeries.get(i).getData().add(new XYChart.Data(sample+"", MelleRa.cpuReadings.get("PercentProcessorTime"+i)));
                                //remove points to keep us at no more than maxPoints
                                if (coreSeries.get(i).getData().size() > maxPoints) {
                                    coreSeries.get(i).getData().remove(0);
                                }
                                // Only the last series drives the meter, and only once its reading
                                // exists, so a null never reaches parseInt.
                                if (i==coreSeries.size()-1 && MelleRa.cpuReadings.containsKey("PercentProcessorTime"+i)) {
                                   CPU_WIDGET.setPercentageCPU(Integer.parseInt(MelleRa.cpuReadings.get("PercentProcessorTime"+i).toString()));
                                }
                            }
                        }
                    });
                    // No pause is taken until the first series has filled to maxPoints. Before
                    // that, each round waits only as long as the script run takes.
                    if (coreSeries.size() > 0) {
                        if (coreSeries.get(0).getData().size() >= maxPoints) {
                            MainWindowController.sleepMillis(1000);
                        }
                    }
                    sampleIndex++;
                }
            }
        }).start();
    }
    /**
     * Shows the line chart
     */
    void showChart() {
        // Slides the panel back to x 0 and scales its width to full over 500 ms. chartVisible is
        // saved before the animations start.
        TranslateTransition moveChart = new TranslateTransition(Duration.millis(500), CHART_PANEL);
        ScaleTransition sizeChart = new ScaleTransition(Duration.millis(500), CHART_PANEL);
        MelleRa.settings.chartVisible=true;
        MelleRa.mainWindow.savePreferences();
        moveChart.setToX(0);
        sizeChart.setToX(1.0);
        moveChart.play();
        sizeChart.play();
    }
    
    /**
     * Hides the line chart
     */
    void hideChart() {
        // Mirrors showChart. It moves the panel to -225, the value the toggle handler tests for,
        // and collapses its x scale to 0, after saving chartVisible as false.
        TranslateTransition moveChart = new TranslateTransition(Duration.millis(500), CHART_PANEL);
        ScaleTransition sizeChart = new ScaleTransition(Duration.millis(500), CHART_PANEL);
        MelleRa.settings.chartVisible=false;
        MelleRa.mainWindow.savePreferences();
        moveChart.setToX(-225);
        sizeChart.setToX(0);
        moveChart.play();
        sizeChart.play();
    }
}
