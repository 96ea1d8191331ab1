package app.updater;

import static org.junit.Assert.assertTrue;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The update server's reply as the update check reads it. */
@RunWith(RobolectricTestRunner.class)
public class ResponseListenerTest {

    /** A reply that is neither a JSON object nor an array fails the request instead of throwing. */
    @Test
    public void replyThatIsNotJsonFailsTheRequest() {
        Object[] result = new Object[1];
        Continuation<Object> continuation = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object value) {
                result[0] = value;
            }
        };
        new ResponseListener(new SuruRepository(), continuation, "update").handleResponse("<html>502 Bad Gateway</html>");
        assertTrue(result[0] instanceof Result.Failure);
    }
}
