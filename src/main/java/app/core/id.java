package app.core;

public class id {
}
