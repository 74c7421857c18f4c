/*
 * Converts, multiplies and divides 16.16 fixed-point ints; Mul and Div widen to long so the
 * intermediate values keep their high bits.
 */
package branora.game;

public class PNFixed {
	public static int getInt(int fixed){
		return fixed>>16;
	}

	public static int getFixed(int integral){
		// TODO: перекрытие точки переполнения
		return integral<<16;
	}

	public static int Mul(int p, int q){
		return (int)( ((long)p*q)>>16 );
	}

	public static int Div(int p, int q){
		return (int)( ((((long)p)<<32)/q)>>16 );
	}
}
