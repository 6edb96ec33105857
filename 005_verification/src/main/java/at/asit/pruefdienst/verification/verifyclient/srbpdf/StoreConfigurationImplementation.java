/*
 * Supplies the template, style sheet and authority stores as directories below
 * Utils.getBaseDirectory(); each getter builds its path, logs it at debug level and returns a new
 * store instance on every call, with no caching.
 */
package at.asit.pruefdienst.verification.verifyclient.srbpdf;

import asit.not.NotificationException;
import asit.not.config.storage.AuthorityStore;
import asit.not.config.storage.StoreConfiguration;
import asit.not.config.storage.StyleSheetStore;
import asit.not.config.storage.TemplateStore;

import at.gv.egiz.strafregister.not.store.config.AuthorityStoreImpl;
import at.gv.egiz.strafregister.not.store.config.StyleSheetStoreImpl;
import at.gv.egiz.strafregister.not.store.config.TemplateStoreImpl;
import at.gv.egiz.strafregister.not.store.config.Utils;

import java.io.File;

import org.apache.log4j.Logger;

public class StoreConfigurationImplementation implements StoreConfiguration {

	private final Logger log = Logger
			.getLogger(StoreConfigurationImplementation.class);

	public TemplateStore getTemplateStore() throws NotificationException {
		String templateStore = Utils.getBaseDirectory() + File.separator
				+ "templates";
		log.debug("templateStore = " + templateStore);
		return new TemplateStoreImpl(templateStore);
	}

	/**
	 * Uses the same "templates" directory as the template store and hands this configuration to
	 * the style sheet store.
	 */
	public StyleSheetStore getStyleSheetStore() throws NotificationException {

		String styleSheetStore = Utils.getBaseDirectory() + File.separator
				+ "templates";
		log.debug("styleSheetStore = " + styleSheetStore);
		return new StyleSheetStoreImpl(styleSheetStore, this);
	}

	/**
	 * Reads authorities from the separate "authority" directory under the same base directory.
	 */
	public AuthorityStore getAuthorityStore() throws NotificationException {
		String authorityStore = Utils.getBaseDirectory() + File.separator
				+ "authority";
		log.debug("authorityStore = " + authorityStore);

		return new AuthorityStoreImpl(authorityStore);
	}
}
