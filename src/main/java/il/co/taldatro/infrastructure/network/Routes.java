package il.co.taldatro.infrastructure.network;

// Base for classes whose public static int fields are annotated with {@link Route}
public class Routes {
}
