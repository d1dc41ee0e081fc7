/*
 * STAND-IN for the RoundCPUMeter control: two rings showing CPU and RAM use in percent, a ring
 * that can spin, and the processor maker. When a value rises past its threshold and the matching
 * trigger flag is on, the threshold handler runs once, until the value drops back.
 */
package com.stackoverphloo.roundCPUMeter;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.RotateTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;
import javafx.util.Duration;

public class RoundCPUMeter extends Pane {

    public int percentCPUTreshold = 90, percentRAMTreshold = 90;
    public boolean triggerCPUTresholdEvent = false, triggerRAMTresholdEvent = false;
    public EventHandler<ActionEvent> CPUTresholdReached, RAMTresholdReached;

    private final Arc cpuArc = arc(70, "#1f93ff"), ramArc = arc(56, "#7fd13b");
    private final Circle ring = new Circle(90, 90, 84, Color.TRANSPARENT);
    private final Text cpuText = text("cpuText", 82), ramText = text("ramText", 102), maker = text("maker", 122);
    private final FadeTransition pulse = new FadeTransition(Duration.seconds(1), ring);
    private boolean cpuOver, ramOver;

    public RoundCPUMeter() {
        ring.setStroke(Color.web("#1f93ff"));
        ring.getStrokeDashArray().addAll(12.0, 8.0);
        pulse.setFromValue(1);
        pulse.setToValue(0.3);
        pulse.setAutoReverse(true);
        pulse.setCycleCount(Animation.INDEFINITE);
        getChildren().addAll(ring, cpuArc, ramArc, cpuText, ramText, maker);
        setPrefSize(180, 180);
    }

    private static Arc arc(double radius, String color) {
        Arc arc = new Arc(90, 90, radius, radius, 90, 0);
        arc.setType(ArcType.OPEN);
        arc.setFill(null);
        arc.setStroke(Color.web(color));
        arc.setStrokeWidth(8);
        return arc;
    }

    private static Text text(String id, double y) {
        Text text = new Text(50, y, "");
        text.setId(id);
        text.setFill(Color.WHITE);
        return text;
    }

    public void setPercentageCPU(double percent) {
        cpuOver = show(cpuArc, cpuText, "CPU", percent, percentCPUTreshold, cpuOver, triggerCPUTresholdEvent, CPUTresholdReached);
    }

    public void setPercentageRAM(double percent) {
        ramOver = show(ramArc, ramText, "RAM", percent, percentRAMTreshold, ramOver, triggerRAMTresholdEvent, RAMTresholdReached);
    }

    /** Shows a value; returns whether it is past its threshold, firing the handler as it gets there. */
    private boolean show(Arc arc, Text text, String name, double percent, int threshold, boolean wasOver, boolean trigger,
            EventHandler<ActionEvent> reached) {
        arc.setLength(-3.6 * percent);
        text.setText(String.format("%s %.0f %%", name, percent));
        boolean over = percent > threshold;
        if (over && !wasOver && trigger && reached != null) {
            reached.handle(new ActionEvent(this, this));
        }
        return over;
    }

    /** 1 is AMD, anything else Intel. */
    public void setCPUmanufacture(short manufacturer) {
        maker.setText(manufacturer == 1 ? "AMD" : "INTEL");
    }

    public void setExtraAnimations(boolean enabled) {
        if (enabled) {
            pulse.play();
        } else {
            pulse.stop();
            ring.setOpacity(1);
        }
    }

    public void rotateRingXTimes(int times) {
        RotateTransition spin = new RotateTransition(Duration.millis(600), ring);
        spin.setByAngle(360);
        spin.setCycleCount(times);
        spin.play();
    }
}
