// Stand-in for the criminal-record library's AuthorityStoreImpl: keeps nothing, as nothing reads authority data.
package at.gv.egiz.strafregister.not.store.config;

import asit.not.config.storage.AuthorityStore;

public class AuthorityStoreImpl implements AuthorityStore {

    /** The issuing authority is part of the template text, so the directory is not read. */
    public AuthorityStoreImpl(String directory) {
    }
}
