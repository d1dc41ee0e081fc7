/*
 * STAND-IN for the HDDMeter control: shows one drive's used and total space, read again every two
 * seconds while monitoring. Two meters of the same root are equal.
 */
package com.stackoverphloo.hddmeter;

import java.io.File;
import java.util.Objects;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

public class HDDMeter extends VBox {

    private File root;
    private final Label name = new Label(), space = new Label();
    private final ProgressBar used = new ProgressBar(0);
    private final Timeline monitor = new Timeline(new KeyFrame(Duration.ZERO, e -> update()), new KeyFrame(Duration.seconds(2)));

    public HDDMeter() {
        monitor.setCycleCount(Animation.INDEFINITE);
        used.setPrefWidth(160);
        space.setId("space");
        getChildren().addAll(name, used, space);
        setPrefSize(180, 90);
        setStyle("-fx-padding: 8; -fx-background-color: rgba(0,20,40,0.6);");
        name.setStyle("-fx-text-fill: white;");
        space.setStyle("-fx-text-fill: white;");
    }

    public File getRoot() {
        return root;
    }

    public void setRoot(File root) {
        this.root = root;
        name.setText(root.getPath());
    }

    public void startMonitoring() {
        setVisible(true);
        monitor.play();
    }

    public void stoptMonitoring() {
        monitor.stop();
        setVisible(false);
    }

    private void update() {
        double total = root.getTotalSpace(), usedSpace = total - root.getFreeSpace();
        used.setProgress(total > 0 ? usedSpace / total : 0);
        space.setText(String.format("%.1f GB used of %.1f GB", usedSpace / 1e9, total / 1e9));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof HDDMeter && Objects.equals(root, ((HDDMeter) obj).root);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(root);
    }
}
