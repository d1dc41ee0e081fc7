package mellera;

import javafx.scene.image.ImageView;

/**
 * One city card of the carousel: a picture of the widget for one place. Slot 2 is the centre.
 */
public class PlayerView extends ImageView {

    private WeatherSearch search = new WeatherSearch();
    private int slot;
    private boolean home, displayed;

    public PlayerView() {
        // a picture only: the widget's controls under it take the pointer
        setMouseTransparent(true);
    }

    public WeatherSearch getSearch() {
        return search;
    }

    public void setSearch(WeatherSearch search) {
        this.search = search;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public boolean isHome() {
        return home;
    }

    public void setHome(boolean home) {
        this.home = home;
    }

    /**
     * False until the card's current weather was shown once, so it is shown animated.
     */
    public boolean isDisplayed() {
        return displayed;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }
}
