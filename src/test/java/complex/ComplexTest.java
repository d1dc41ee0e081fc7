package complex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ComplexTest {

    private static final Complex A = new Complex(1, 2), B = new Complex(3, 4);

    @Test
    void arithmetic() {
        assertTrue(A.add(B).isEqualTo(new Complex(4, 6)));
        assertTrue(A.subtract(B).isEqualTo(new Complex(-2, -2)));
        assertTrue(A.multiply(B).isEqualTo(new Complex(-5, 10)));
        assertTrue(A.scale(2).isEqualTo(new Complex(2, 4)));
        assertTrue(B.conjugate().isEqualTo(new Complex(3, -4)));
        assertEquals("0.12 - 0.16i", B.reciprocal().toString());
        Complex quotient = A.multiply(B).divide(B);
        assertEquals(1, quotient.getReal(), 1e-12);
        assertEquals(2, quotient.getImaginary(), 1e-12);
        assertEquals(5, B.abs());
        assertEquals(5, B.norm());
        assertEquals(Math.atan2(4, 3), B.arg());
        Complex exp = new Complex(0, Math.PI).exp();
        assertEquals(-1, exp.getReal(), 1e-12);
        assertEquals(0, exp.getImaginary(), 1e-12);
        assertEquals(Math.sin(1) * Math.cosh(2), A.sin().getReal(), 1e-12);
        assertEquals(-Math.sin(1) * Math.sinh(2), A.cos().getImaginary(), 1e-12);
        Complex tan = A.tan();
        assertTrue(tan.multiply(A.cos()).subtract(A.sin()).abs() < 1e-12);
    }

    @Test
    void edgeCasesTheCommentsState() {
        assertEquals("3.0 - 4.0i", new Complex(3, -4).toString());
        assertEquals("3.0 + 4.0i", B.toString());
        assertEquals("3.0", new Complex(3, -0.0).toString(), "a zero or negative zero imaginary part is left out");
        assertEquals("4.0i", new Complex(0, 4).toString());
        Complex byZero = A.divide(new Complex(0, 0));
        assertTrue(Double.isNaN(byZero.getReal()) && Double.isNaN(byZero.getImaginary()), "a zero divisor gives NaN");
        assertEquals(1e200, new Complex(1e200, 0).abs());
        assertEquals(Double.POSITIVE_INFINITY, new Complex(1e200, 0).norm());
        assertTrue(new Complex(0.0, 1).isEqualTo(new Complex(-0.0, 1)));
        assertFalse(new Complex(Double.NaN, 0).isEqualTo(new Complex(Double.NaN, 0)));
    }
}
