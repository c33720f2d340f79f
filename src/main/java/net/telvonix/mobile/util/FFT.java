/*
 * Turns real samples into a single-sided amplitude spectrum with a radix-2 FFT of fixed size n =
 * 2^m. The constructor precomputes n/2 twiddle factors. calculate reorders x into bit-reversed
 * order, runs m butterfly stages on x and a separate imaginary array, then overwrites x with
 * amplitudes.
 */
package net.telvonix.mobile.util;

/**
 * 基2快速傅立叶变换，用于把振动采样数据转为频谱
 */
public class FFT {

    private int n;
    private int m;
    private double[] cos;
    private double[] sin;

    /**
     * @param m 点数的以2为底的对数，点数 n = 2^m
     */
    public FFT(int m) {
        this.m = m;
        this.n = 1 << m;
        cos = new double[n / 2];
        sin = new double[n / 2];
        for (int i = 0; i < n / 2; i++) {
            cos[i] = Math.cos(-2 * Math.PI * i / n);
            sin[i] = Math.sin(-2 * Math.PI * i / n);
        }
    }

    /**
     * 对 x 的前 n 个实数采样做变换，结果原地写回：x[k] 为第 k 条谱线的幅值(与采样同单位，
     * 即该频率正弦分量的振幅；k=0 为直流分量)，对应频率为 k * 采样频率 / n，有效的是前 n/2 条
     */
    public void calculate(double[] x) {
        // Holds the imaginary parts. The input is real, so this array starts as all zeros. x must
        // have at least n elements.
        double[] y = new double[n];

        // 位逆序重排
        int j = 0;
        // j is i with its m bits reversed. For n = 8, position 1 swaps with 4 and 3 swaps with 6,
        // and the i < j test makes each pair swap only once.
        for (int i = 0; i < n - 1; i++) {
            if (i < j) {
                double t = x[i];
                x[i] = x[j];
                x[j] = t;
            }
            int k = n >> 1;
            while (k <= j) {
                j -= k;
                k >>= 1;
            }
            j += k;
        }

        // 蝶形运算
        for (int s = 1; s <= m; s++) {
            int len = 1 << s;
            int half = len >> 1;
            int step = n / len;
            for (int start = 0; start < n; start += len) {
                for (int k = 0; k < half; k++) {
                    double c = cos[k * step];
                    double si = sin[k * step];
                    int a = start + k;
                    int b = a + half;
                    double tr = c * x[b] - si * y[b];
                    double ti = si * x[b] + c * y[b];
                    x[b] = x[a] - tr;
                    y[b] = y[a] - ti;
                    x[a] = x[a] + tr;
                    y[a] = y[a] + ti;
                }
            }
        }

        // 取模并换算为幅值
        for (int i = 0; i < n; i++) {
            double mod = Math.sqrt(x[i] * x[i] + y[i] * y[i]);
            // Doubling every bin except the DC one adds back the mirrored negative-frequency half.
            // A constant input of 1 gives x[0] = n / n = 1.
            x[i] = i == 0 ? mod / n : mod * 2 / n;
        }
    }
}
