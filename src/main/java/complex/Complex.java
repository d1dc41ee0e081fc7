package complex;

/**
 * Immutable: both parts are final and every operation returns a new object.
 */
public class Complex {
    private final double real;   // the real part
    private final double imag;   // the imaginary part

    // create a new object with the given real and imaginary parts
    public Complex(double real, double imag) {
        this.real = real;
        this.imag = imag;
    }

    // return a string representation of the invoking Complex object
    public String toString() {
        // Zero parts are omitted. -0.0 == 0 is true, so a negative zero part is dropped too. (3,
        // -4) prints "3.0 - 4.0i".
        if (imag == 0) return real + "";
        if (real == 0) return imag + "i";
        if (imag <  0) return real + " - " + (-imag) + "i";
        return real + " + " + imag + "i";
    }

    // return abs/modulus/magnitude
    public double abs() {
        // hypot avoids the overflow that squaring causes. For real = 1e200, abs() gives 1e200
        // while norm() gives Infinity.
        return Math.hypot(real, imag);
    }

    // return angle/phase/argument, normalized to be between -pi and pi
    public double arg() {
        return Math.atan2(imag, real);
    }

    // return a new Complex object whose value is the complex conjugate of this
    public Complex conjugate() {  return new Complex(real, -imag); }

    // return a new Complex object whose value is the reciprocal of this
    public Complex reciprocal() {
        // 3 + 4i gives scale 25 and result 0.12 - 0.16i. For 0 + 0i, scale is 0 and both parts
        // become NaN.
        double scale = real*real + imag*imag;
        return new Complex(real / scale, -imag / scale);
    }

    // return the real or imaginary part
    public double getReal() { return real; }
    public double getImaginary() { return imag; }

    // return a / b
    public Complex divide(Complex b) {
        Complex a = this;
        // Goes through reciprocal, so it has the same squared-magnitude range limit and NaN result
        // for a zero divisor.
        return a.multiply(b.reciprocal());
    }

    // return a new Complex object whose value is the complex exponential of this
    public Complex exp() {
        return new Complex(Math.exp(real) * Math.cos(imag), Math.exp(real) * Math.sin(imag));
    }

    // return a new Complex object whose value is the complex sine of this
    public Complex sin() {
        return new Complex(Math.sin(real) * Math.cosh(imag), Math.cos(real) * Math.sinh(imag));
    }

    // return a new Complex object whose value is the complex cosine of this
    public Complex cos() {
        return new Complex(Math.cos(real) * Math.cosh(imag), -Math.sin(real) * Math.sinh(imag));
    }

    // return a new Complex object whose value is the complex tangent of this
    public Complex tan() {
        return sin().divide(cos());
    }


    // return the Euclidean norm
    public double norm() {
        return Math.sqrt(real*real + imag*imag);
    }

    public boolean isEqualTo(Complex that) {
        // Exact comparison with no tolerance. 0.0 equals -0.0, and a NaN part is never equal to
        // anything.
        return this.real == that.real && this.imag == that.imag;
    }

    public Complex add(Complex b) {
        Complex a = this;
        double real = a.real + b.real;
        double imag = a.imag + b.imag;
        return new Complex(real, imag);
    }

    public Complex subtract(Complex b) {
        Complex a = this;
        double real = a.real - b.real;
        double imag = a.imag - b.imag;
        return new Complex(real, imag);
    }

    // scalar multiplication
    // return alpha * this
    public Complex scale(double alpha) {
        return new Complex(alpha * real, alpha * imag);
    }

    // create and return a new object whose value is (this * b)
    public Complex multiply(Complex b) {
        Complex a = this;
        // (a + bi)(c + di) = (ac - bd) + (ad + bc)i. For example, (1 + 2i)(3 + 4i) = -5 + 10i.
        double real = a.real * b.real - a.imag * b.imag;
        double imag = a.real * b.imag + a.imag * b.real;
        return new Complex(real, imag);
    }

}
