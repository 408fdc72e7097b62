package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.sdk.chat.model.Category;

/**
 * The class for <code>{@link Category}</code>
 *
 * @see Category
 */
public class CategoryImpl implements Category {
        private final UserCategory userCategory;
        private final String categoryId;
        private final String categoryName;
        private final boolean defaultCategory;

        /**
         * The id, name and default flag are read once, here. Later changes to userCategory do not
         * show in the getters, although getUserCategory returns that same object. userCategory
         * must not be null.
         */
        public CategoryImpl(UserCategory userCategory) {
            this.userCategory = userCategory;
            // The id is the sequence number written as a decimal string, so a sequence of 12 gives
            // the id "12".
            this.categoryId = String.valueOf(userCategory.getSequence());
            this.categoryName = userCategory.getName();
            this.defaultCategory = userCategory.isDefault();
        }

        /**
         * Get the id of the <code>{@link Category}</code>
         *
         * @return the id of the <code>{@link Category}</code>
         */
        @Override
        public String getId() {
            return categoryId;
        }

        /**
         * Get the name of the <code>{@link Category}</code>
         *
         * @return the name of the <code>{@link Category}</code>
         */
        @Override
        public String getName() {
            return categoryName;
        }

        /**
         * whether the <code>{@link Category}</code> is default
         *
         * @return true if the <code>{@link Category}</code> is default. Otherwise, return false
         */
        @Override
        public boolean isDefault() {
            return defaultCategory;
        }

        @Override
        public String toString() {
            return "Category{" +
                    "mId='" + categoryId + '\'' +
                    ", mName='" + categoryName + '\'' +
                    ", mIsDefault'" + defaultCategory + '\'' +
                    '}';
        }

        public UserCategory getUserCategory() {
            return userCategory;
        }
    }
