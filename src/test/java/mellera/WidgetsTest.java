package mellera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;

class WidgetsTest extends ProgramTest {

    private static void click(Node node) throws Exception {
        Eon.waitFor("quiet speakers", () -> !MelleRa.audioThread.isAlive());
        Eon.fx(() -> {
            Eon.mouse(node, MouseEvent.MOUSE_CLICKED, 1);
            return null;
        });
    }

    private static int points(MonitorController cpu) throws Exception {
        return Eon.fx(() -> ((List<XYChart.Series>) cpu.Line_Chart.getData()).stream().mapToInt(s -> s.getData().size()).sum());
    }

    private static double meminfo(String key) throws Exception {
        Matcher m = Pattern.compile(key + ":\\s+(\\d+)").matcher(new String(Files.readAllBytes(Paths.get("/proc/meminfo"))));
        m.find();
        return Double.parseDouble(m.group(1));
    }

    @Test
    void cpuWidgetChartsEveryCoreAndMetersLiveReadings() throws Exception {
        MelleRa.settings.chartVisible = true;
        click(main.SHOW_CPU_BUTTON);
        Eon.waitFor("the CPU widget", () -> Eon.stage("CPU") != null);
        MonitorController cpu = main.cpuController;
        assertEquals(MelleRa.settings.cpuWidgetX, main.cpuWidgetStage.getX());
        long cores = Files.readAllLines(Paths.get("/proc/stat")).stream().filter(l -> l.matches("cpu\\d+ .*")).count();
        assertEquals(cores + 1, cpu.Line_Chart.getData().size());
        assertEquals("CPU", ((XYChart.Series) cpu.Line_Chart.getData().get((int) cores)).getName());
        Eon.waitFor("readings", () -> ((Text) cpu.CPU_WIDGET.lookup("#ramText")).getText().startsWith("RAM"));
        int before = points(cpu);
        Thread.sleep(2500);
        assertTrue(points(cpu) > before, "the chart moves");
        Text ram = (Text) cpu.CPU_WIDGET.lookup("#ramText");
        double used = 100 - meminfo("MemAvailable") * 100 / meminfo("MemTotal");
        double shown = Double.parseDouble(Eon.fx(ram::getText).replaceAll("[^0-9.]", ""));
        assertEquals(used, shown, 5);
        assertTrue(((Text) cpu.CPU_WIDGET.lookup("#cpuText")).getText().matches("CPU \\d+ %"));

        click(cpu.OPEN_CHART);
        Eon.waitFor("the chart hidden", () -> cpu.CHART_PANEL.getTranslateX() == -225);
        assertFalse(MelleRa.settings.chartVisible);
        click(cpu.OPEN_CHART);
        Eon.waitFor("the chart shown", () -> cpu.CHART_PANEL.getTranslateX() == 0);
        assertTrue(MelleRa.settings.chartVisible);

        click(main.SHOW_CPU_BUTTON);
        Eon.waitFor("the CPU widget hidden", () -> Eon.stage("CPU") == null);
        assertFalse(MelleRa.settings.cpuWidgetShown);
        Thread.sleep(2500);
        int stopped = points(cpu);
        Thread.sleep(2500);
        assertEquals(stopped, points(cpu), "hidden, the widget takes no readings");
    }

    @Test
    void thresholdWarningIsSpokenOnlyWhenItsWarningIsOn() throws Exception {
        MelleRa.settings.ramThreshold = 1;
        MelleRa.settings.warnRam = false;
        click(main.SHOW_CPU_BUTTON);
        Eon.waitFor("the CPU widget", () -> Eon.stage("CPU") != null);
        int spoken = Eon.mark("voice/spoken.log");
        Thread.sleep(3000);
        assertFalse(Eon.log("voice/spoken.log").substring(spoken).contains("Random acces memory usage over 1 %."));
        click(main.SHOW_CPU_BUTTON);
        Eon.waitFor("the CPU widget hidden", () -> Eon.stage("CPU") == null);
        Thread.sleep(2500);

        MelleRa.settings.warnRam = true;
        main.cpuController.CPU_WIDGET.setPercentageRAM(0);
        click(main.SHOW_CPU_BUTTON);
        Eon.waitForLog("voice/spoken.log", spoken, "Warning! Random acces memory usage over 1 %.");
        click(main.SHOW_CPU_BUTTON);
        MelleRa.settings.ramThreshold = 90;
        MelleRa.settings.warnRam = false;
    }

    @Test
    void restartAndShutdownRunOnlyOnTheConfirmingClick() throws Exception {
        click(main.SHOW_CPU_BUTTON);
        Eon.waitFor("the CPU widget", () -> Eon.stage("CPU") != null);
        MonitorController cpu = main.cpuController;
        String[][] buttons = {{"-r", "Confirm computer reboot!", "Reboot confirmed!"}, {"-s", "Confirm computer shutdown!", "Shut down confirmed!"}};
        Node[] nodes = {cpu.CONFIRM_RESTART, cpu.CONFIRM_SHUT_DOWN};
        for (int i = 0; i < 2; i++) {
            int asked = Eon.mark("shutdown.log"), spoken = Eon.mark("voice/spoken.log");
            click(nodes[i]);
            Eon.waitForLog("voice/spoken.log", spoken, buttons[i][1]);
            Thread.sleep(500);
            assertEquals(asked, Eon.mark("shutdown.log"), "one click powers nothing off");
            click(nodes[i]);
            Eon.waitForLog("voice/spoken.log", spoken, buttons[i][2]);
            Eon.waitForLog("shutdown.log", asked, "shutdown " + buttons[i][0]);
        }
        click(main.SHOW_CPU_BUTTON);
        Eon.waitFor("the CPU widget hidden", () -> Eon.stage("CPU") == null);
    }

    @Test
    void hddWidgetMetersEveryDriveInTheChosenLayoutUntilHidden() throws Exception {
        long drives = java.util.Arrays.stream(java.io.File.listRoots()).filter(r -> r.getTotalSpace() > 0).count();
        for (int layout = 0; layout < 2; layout++) {
            MelleRa.settings.hddLayout = layout;
            click(main.SHOW_HDD_BUTTON);
            Eon.waitFor("the drive meters", () -> Eon.stage("HDD") != null && main.hddController.meters.stream().allMatch(Node::isVisible));
            assertEquals(drives, main.hddController.meters.size());
            Eon.waitFor("used space", () -> ((javafx.scene.control.Label) main.hddController.meters.get(0).lookup("#space")).getText()
                    .matches("\\d+\\.\\d GB used of \\d+\\.\\d GB"));
            assertEquals(layout == 0 ? 180 : 180 * drives, main.hddWidgetStage.getWidth());
            assertEquals(layout == 0 ? 90 * drives : 90, main.hddWidgetStage.getHeight());
            Thread.sleep(1000); // a start pass still running ignores the hide
            click(main.SHOW_HDD_BUTTON);
            Eon.waitFor("the meters stopped", () -> main.hddController.meters.stream().noneMatch(Node::isVisible));
            assertFalse(MelleRa.settings.hddWidgetShown);
            Thread.sleep(1000); // a stop pass still running ignores the next start
        }
        MelleRa.settings.hddLayout = 0;
    }
}
