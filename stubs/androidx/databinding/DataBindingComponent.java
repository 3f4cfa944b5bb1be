// Generated-code stand-in: the Android build's data-binding step would have made this interface.
package androidx.databinding;

public interface DataBindingComponent {
}
