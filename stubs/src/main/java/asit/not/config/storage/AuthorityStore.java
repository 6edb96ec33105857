// Stand-in for asit.not's AuthorityStore: the issuing authorities (nothing here reads them).
package asit.not.config.storage;

public interface AuthorityStore {
}
