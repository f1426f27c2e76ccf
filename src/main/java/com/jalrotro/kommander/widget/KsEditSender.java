package com.jalrotro.kommander.widget;

import Y0.f_2;

import com.jalrotro.kommander.cmd.model.Layer;

public abstract class KsEditSender {
    /**
     * Submission happens as soon as send is called, before the return value is built.
     */
    public static f_2 send(KommanderKsEditFragment.KsEditSubmitter ksEditSubmitter, Layer layer) {
        ksEditSubmitter.submit(layer);
        return f_2.G(Boolean.TRUE);
    }
}
