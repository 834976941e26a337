package go.lorvevel.gojni;

public final class R {
}
