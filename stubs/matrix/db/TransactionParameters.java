// Stand-in of the host server's API: the in-memory database applies every operation at once, so a
// transaction runs each operation and has nothing to commit or roll back.
package matrix.db;

public class TransactionParameters {
    public interface Operation {
        void run() throws Exception;
    }

    public static TransactionParameters getParams() {
        return new TransactionParameters();
    }

    public TransactionParameters update() {
        return this;
    }

    public TransactionParameters setCommitSize(int commitSize) {
        return this;
    }

    public SelfClosingTransaction start(Context context) {
        return new SelfClosingTransaction();
    }

    public static class SelfClosingTransaction implements AutoCloseable {
        public void execForCommit(Operation operation) throws Exception {
            operation.run();
        }

        public void close() {
        }
    }
}
