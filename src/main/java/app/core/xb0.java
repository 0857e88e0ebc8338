package app.core;

public class xb0 {
}
