/*
 * Looks up the creator of a node in the user store once, at construction, and keeps that user's
 * image URL for getImageUrl.
 */
package com.renletec.android.pizaiyang.util;

import android.app.Application;

import com.renletec.android.pizaiyang.db.Node.Node;
import com.renletec.android.pizaiyang.repo.UserRepository;

public class CreatorImageGrabber
{
    private String imgUrl;
    UserRepository userRepo;

    public CreatorImageGrabber(Node node, Application application)
    {
        userRepo = new UserRepository(application);
        imgUrl = userRepo.get(node.getCreatorId()).getImgUrl();
    }

    public String getImageUrl()
    {
        return imgUrl;
    }
}
