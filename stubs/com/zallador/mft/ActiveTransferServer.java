// Stand-in for the ActiveTransfer server whose services TN invokes by name, in the same host or on the
// server of a remote alias (pub.remote:invoke). start(folder) registers them with the host stand-in;
// the launcher starts it when the setting mft.server.folder names the folder.
//   wm.mft.portal.admin:pingMFTServer: answers while the server runs
//   wm.mft.external.tn:deliverDocument: vfsId, vfsPath, fileName, senderPartnerId, receiverPartnerId,
//        documentBytes | documentStream -> writes the document to <folder>/<vfsId>/<vfsPath>/<fileName>
//        and answers success "true", message, transactionId and vfsPath
//   wm.mft.external.tn:notifyAssetUpdate: type (the kind of TN asset that changed) -> success "true"
package com.zallador.mft;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public final class ActiveTransferServer {

	public static void start(Path folder) {
		Service.register("wm.mft.portal.admin:pingMFTServer", p -> p);
		Service.register("wm.mft.external.tn:deliverDocument", p -> deliver(folder, p));
		Service.register("wm.mft.external.tn:notifyAssetUpdate", p -> IDataFactory.create(new Object[][] { { "success", "true" } }));
	}

	private static IData deliver(Path folder, IData p) throws Exception {
		Path dir = folder;
		for (String key : new String[] { "vfsId", "vfsPath" }) {
			String part = ValuesEmulator.getString(p, key);
			if (part != null)
				dir = dir.resolve(part.replaceFirst("^/+", ""));
		}
		Object bytes = ValuesEmulator.get(p, "documentBytes");
		InputStream in = bytes != null ? new ByteArrayInputStream((byte[]) bytes) : (InputStream) ValuesEmulator.get(p, "documentStream");
		Path file = Files.createDirectories(dir).resolve(ValuesEmulator.getString(p, "fileName"));
		Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
		IData out = IDataFactory.create();
		ValuesEmulator.put(out, "success", "true");
		ValuesEmulator.put(out, "message", "Delivered " + file);
		ValuesEmulator.put(out, "transactionId", UUID.randomUUID().toString());
		ValuesEmulator.put(out, "vfsPath", ValuesEmulator.getString(p, "vfsPath"));
		return out;
	}
}
