package mellera;

/**
 * One activation plan from the PRICES table. Plans sort by years, then price, so the first is the
 * shortest and cheapest.
 */
public class Price implements Comparable<Price> {

    private double price;
    private String currency;
    private int years;

    public Price(double price, String currency, int years) {
        this.price = price;
        this.currency = currency;
        this.years = years;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getYears() {
        return years;
    }

    public void setYears(int years) {
        this.years = years;
    }

    @Override
    public int compareTo(Price other) {
        if (years != other.years) {
            return Integer.compare(years, other.years);
        }
        return Double.compare(price, other.price);
    }

    @Override
    public String toString() {
        return years + (years == 1 ? " year" : " years") + " - " + price + " " + currency;
    }
}
