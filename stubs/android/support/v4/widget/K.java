// Stand-in for the support library's SwipeRefreshLayout.OnRefreshListener, under its shortened name
// android.support.v4.widget.K: a() is called when a pull asks for a refresh.
package android.support.v4.widget;

public interface K {
	void a();
}
