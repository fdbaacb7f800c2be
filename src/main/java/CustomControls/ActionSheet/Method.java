/*
 * Groups nine single-method callback interfaces usable as lambda targets: Action types return
 * nothing, Func types return Tresult, and the E variants may throw checked exceptions; the digit
 * in each name gives its parameter count.
 */
package CustomControls.ActionSheet;

public class Method {

    public interface ActionE {
        void invoke() throws Exception;
    }

    public interface Action {
        void invoke();
    }

    public interface Action1E<T1> {
        void invoke(T1 t1) throws Exception;
    }

    public interface Action1<T1> {
        void invoke(T1 t1);
    }

    public interface Action2<T1, T2> {
        void invoke(T1 t1, T2 t2);
    }

    public interface Action3<T1, T2, T3> {
        public void invoke(T1 t1, T2 t2, T3 t3);
    }

    public interface Func<Tresult> {
        public Tresult invoke();
    }

    public interface Func1<T1, Tresult> {
        public Tresult invoke(T1 t1);
    }

    public interface Func2<T1, T2, Tresult> {
        public Tresult invoke(T1 t1, T2 t2);
    }
}
